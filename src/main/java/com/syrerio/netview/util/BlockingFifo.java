package com.syrerio.netview.util;

/**
 * A synchronized fifo whose taker can wait for an item.  {@link #queue}
 * wakes one waiting taker.
 *
 **/
public class BlockingFifo extends Fifo
 {
  public BlockingFifo()
   {
    super(true);
   }

  public void queue(Object someObject)
   {
    // The item is queued and notified under the same lock that dequeue waits on, so an item can't
    // slip in between a taker's check and its wait.
    synchronized(list)
     {
      super.queue(someObject);
      list.notify();
     }
   }

  /**
   * Takes the oldest item, waiting for one up to blockTime milliseconds
   * (0 waits until woken).  Returns null when the fifo is still empty
   * after the wait, or when the taker is woken or interrupted without an item.
   */
  public Object dequeue(int blockTime)
   {
    synchronized(list)
     {
      // The wait happens at most once, so a wakeup without an item returns null; takers must loop,
      // as WorkerThread does.
      if (list.size() == 0)
       try
        {
         list.wait(blockTime);
        }
       catch (InterruptedException e)
        {
        }
      return dequeue();
     }
   }
 }
