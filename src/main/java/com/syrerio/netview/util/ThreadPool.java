package com.syrerio.netview.util;

import com.sun.java.util.collections.Iterator;
import com.sun.java.util.collections.LinkedList;

import java.util.NoSuchElementException;

import org.apache.log4j.Category;

public class ThreadPool
 {

  static final Category log = Category.getInstance( ThreadPool.class.getName() );

  private int threadsRunning;
  private int maxThreads;
  private int minThreads;
  private int blockingTimeout;
  private double loadFactor;
  private int inertia;
  private int accelerometer;

  protected BlockingFifo queue;

  private LinkedList workers;

////  public constructors

  // this is for defaults
  public ThreadPool()
   {
    // min 0 and max 0 mean the first run starts one worker, and maxThreads 0 lets the pool grow
    // without limit.
    this(0,0,1,0);
   }

   public ThreadPool(int min, int max, double load, int timeout)
   {
    minThreads = min;
    maxThreads = max;
    loadFactor = load;
    blockingTimeout = timeout;

    // This check runs before negative values are clamped; max 0 sets no limit.
    if (max>0 && min>max)
     {
	    log.error("minThreads cannot be greater than maxThreads");
      throw new IllegalArgumentException("minThreads cannot be greater"+
       " than maxThreads");
     }
    if (min<0)
     min=minThreads=0;
    if (max<0)
     max=maxThreads=0;
    if (timeout<0)
     timeout=blockingTimeout=0;
    if (load <0)
     load=loadFactor=0;

    queue = new BlockingFifo();
    workers = new LinkedList();

    if (min>0)
     synchronized(this)
      {
       for(int i=0;i<min;i++)
        {
   	     workers.add(factoryMethod());
    	 threadsRunning++;
   	    }
      }

   accelerometer = 0;
   inertia = 5;
   }   // constructor

////  public methods

  public void run(Object obj)
   {
    double tmp = 0;

    if (obj != null && obj instanceof Runnable)
      queue.queue(obj);
    else
     {
      log.error("Object passed to run must implement Runnable interface");
      throw new IllegalArgumentException("Object passed to run must implement Runnable interface");
     }

    synchronized(this)
     {
      if (threadsRunning>0)
        tmp = (double)queue.size()/threadsRunning; 

      // A new worker is started when none are running, or when the load passes loadFactor and the
      // pool is under max or has no max.
      if (threadsRunning == 0 ||
          (tmp>loadFactor && (threadsRunning < maxThreads || (maxThreads == 0))))
       {
    	 workers.add( factoryMethod() );
         threadsRunning++;
       }
     }

    // loadBallance runs once every inertia calls to run or threadKilled, which counts 5 by
    // default.
    accelerometer++;
    if (accelerometer >= inertia)
     {
  	  accelerometer = 0;
  	  loadBallance();
     }
   }

  // a factory method. must not return null.
  // override this to subclass new WorkerThread.
  protected WorkerThread factoryMethod()
   {
   	WorkerThread w = null;

   	w = new WorkerThread(this,queue);
   	w.setBlockTime(blockingTimeout);
   	w.start();

   	return w;
   }

  // called when a worker thread ends; removes it from the worker list
  protected void threadKilled(WorkerThread wrk)
   {
    WorkerThread wr;
    Iterator iter;

    synchronized(this)
     {
      // Every worker that ends is removed here, so workers stays in step with threadsRunning.
      threadsRunning--;

   	  iter = workers.iterator();
   	  wr = null;

   	  while(iter.hasNext())
       {
   	    try
     	 {
     	  wr = (WorkerThread)iter.next();
     	 }
        catch (NoSuchElementException e)
     	 {
          // shouldn't be possible this is inside the sync
      	 }

      	if (wr==wrk)
     	 try
     	  {
     	   iter.remove();
     	  }
         catch (Exception e)
     	  {
	    	log.error("threadKilled() remove matched numthreads="+
   		               getRunningThreads()+" caught:"+e);
     	  }

       }

 	 }   //synch

    accelerometer++;
    if (accelerometer >= inertia)
     {
  	  accelerometer = 0;
  	  loadBallance();
   	 }
    }

  // asks every worker thread to die
  public void shutDown()
   {
    WorkerThread wr=null;
   	Iterator iter;

    synchronized(this)
     {
    	iter = workers.iterator();

       while(iter.hasNext())
   	    {
     	 try
     	  {
     	   wr = (WorkerThread)iter.next();
     	  }
         catch (NoSuchElementException e)
     	  {
     	   log.error("shutdown() dealt with:"+e);
     	   continue;
     	  }
          // pleaseDie only asks the worker to stop; threadsRunning drops only when the worker
          // calls threadKilled.
          wr.pleaseDie();
   	    }
 	 }
   }

  public void setMaxThreads(int i)
   {
   	WorkerThread wr;

   	maxThreads=i;
    // run through the workers and tell them to die
    synchronized(this)
     {
      // The bound is read again on each pass, and it does not change until the workers call
      // threadKilled.
      if (getRunningThreads() > maxThreads)
       {
   	   	for(int x=0; x < getRunningThreads() - maxThreads;x++)
    	 {
     	  try
     	   {
     	    wr = (WorkerThread)workers.get(x);
     	   }
         catch (IndexOutOfBoundsException e)
     	  {
     	    log.error("setnumberthreads() caught:"+e);
     	    return;
     	   }
    	   wr.pleaseDie();
   	 	 }
       }
     }
   }

  public int getMaxThreads()
   {
    return maxThreads;
   }

  public void setMinThreads(int i)
   {
    minThreads = i;

    synchronized(this)
     {
      if (getRunningThreads() < minThreads)
   	   for(int x=0, toAdd = minThreads - getRunningThreads(); x < toAdd;x++)
    	{
   	     workers.add( factoryMethod() );
   	     threadsRunning++;
    	}
     }
   }

  public int getMinThreads()
   {
    return minThreads;
   }

  public void setLoadFactor(int i)
   {
   	loadFactor = i;
   	loadBallance();
   }

  public void setInertia(int i)
   {
   	inertia = i;
   }

  public int getInertia()
   {
   	return inertia;
   }

  private void loadBallance()
   {
   int targetThreads = 0;
   int delta = 0;
   int toKill = 0;

   synchronized(this)
    {
   	// if no threads just return
    	int running = getRunningThreads();
       	if (running <= 0)
        return;

       // if value of load is 0 or less don't do this check
    	if (!(loadFactor>0))
    	 return;

    	// calculate how many threads needed
    	targetThreads = (int)(queue.size() / loadFactor);
    	if (targetThreads == 0)
    	 return;

    	delta = targetThreads - running;
    	// too few threads: start more
    	if (delta > 0)
    	 {
    	  // if we're already at max then stop now
    	  if (getMaxThreads() > 0 && running >= getMaxThreads())
    	   return;

    	  // don't go above max, where there is one
    	  if (getMaxThreads() > 0 && running+delta > getMaxThreads())
    	  delta = (getMaxThreads()-running);

    	 for (int x=0; x < delta; x++)
    	  {
    	   workers.add(factoryMethod());
    	   threadsRunning++;
    	  }
    	 }
    	 // too many threads: ask some to die
    	 else if (delta < 0)
    	 {
       // if we're already at min then stop now
    	 if (running <= getMinThreads())
    	  return;

       // don't go below min
       if (running + delta < getMinThreads())
        toKill = running - getMinThreads();
       else
        toKill = delta*-1;

       WorkerThread wr = null;
       for(int x=0;x < toKill; x++)
    	{
          try
           {
    		// The oldest workers come first in the list and are asked to die first.
    		wr = (WorkerThread)workers.get(x);
           }
         catch (IndexOutOfBoundsException e)
    	  {
    	   log.error("caught:"+e);
    	   return;
    	  }
        	wr.pleaseDie();
    	 }
      }
    }    // the synch
  }

  public double getLoadFactor()
   {
    return loadFactor;
   }

  public int getRunningThreads()
   {
    return threadsRunning;
   }

  // test method
  public static void main(String[] arg)
   {
   	ThreadPool pool = new ThreadPool(1,20,5,100);

   	for (int x=0;x<100;x++)
   	 pool.run(new tester("thread"+Integer.toString(x),x*100));

   	try
   	 {
      Thread.currentThread().sleep(240000);
   	 }
    catch (Exception e)
     {
      System.err.println("caught exception in sleep");
     }

   	pool.shutDown();
   }
 }
