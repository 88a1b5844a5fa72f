package com.syrerio.netview.util;

import org.apache.log4j.Category;

/**
 * A thread of a {@link ThreadPool}.  It takes Runnables off the pool's
 * fifo and runs them until it is asked to die, then tells the pool.
 *
 **/
public class WorkerThread extends Thread
 {
  static final Category log = Category.getInstance(WorkerThread.class.getName());

  private ThreadPool pool;
  private BlockingFifo fifo;
  private int blockTime;
  /**
   * Read and written only while holding fifo.list.
   */
  private boolean dying;

  public WorkerThread(ThreadPool pool, BlockingFifo fifo)
   {
    this.pool = pool;
    this.fifo = fifo;
   }

  // how long to wait for work in one take, in milliseconds; 0 waits until woken
  public void setBlockTime(int ms)
   {
    blockTime = ms;
   }

  // asks the thread to end once the Runnable it runs, if any, is done
  public void pleaseDie()
   {
    synchronized(fifo.list)
     {
      dying = true;
      // This wakes every taker waiting on the list; the others get null and wait again.
      fifo.list.notifyAll();
     }
   }

  public void run()
   {
    Object job;

    while (true)
     {
      // the lock is held from the check until the wait, so a pleaseDie can't be missed
      synchronized(fifo.list)
       {
        if (dying)
         break;
        // wait releases the lock, so queue and pleaseDie can still get in while this thread waits.
        job = fifo.dequeue(blockTime);
       }
      // A null comes from a timeout or a wakeup without work; the loop goes back to check dying.
      if (job == null)
       continue;
      // Throwable is caught so a failing job can't end the thread without the pool hearing of it.
      try
       {
        ((Runnable)job).run();
       }
      catch (Throwable t)
       {
        log.error("Runnable threw:"+t, t);
       }
     }
    if (log.isDebugEnabled())
      log.debug(getName()+" dying");
    // Reached only by the dying break, so the pool is told exactly once.
    pool.threadKilled(this);
   }
 }
