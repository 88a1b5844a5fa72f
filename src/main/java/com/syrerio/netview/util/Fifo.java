/*
 * Keeps objects in first-in, first-out order: queue adds at the head of the list and dequeue takes
 * from the tail, so items leave in the order they came. With the synced flag set, both calls lock
 * the list, but size and toString never lock.
 */
package com.syrerio.netview.util;

import com.sun.java.util.collections.LinkedList;

import java.util.NoSuchElementException;

/**
 * This is a fifo class.  It implements a funcional fifo using the collections package.
 *
 **/
public class Fifo
 {
  protected LinkedList list;
  /**
   * Left false by the no-argument constructor, so that Fifo does no locking.
   */
  private boolean isSynced;

  public Fifo()
   {
    list = new LinkedList();
   }

  public Fifo(boolean synced)
   {
    isSynced = synced;
    list = new LinkedList();
   }

  public void queue(Object someObject)
   {
    if (isSynced)
     synchronized(list)
      {
       list.addFirst(someObject);
      }
    else
      list.addFirst(someObject);
   }

  /**
   * Returns null on an empty list, because the NoSuchElementException from removeLast is caught.
   */
  public Object dequeue()
   {
    Object obj = null;
    if (isSynced)
      synchronized(list)
       {
        try
         {
   	      obj = list.removeLast();
   	     }
   	    catch (NoSuchElementException e)
   	     {
   	     }
      	 }
   	else
   	 {
      try
       {
   	  	obj = list.removeLast();
       }
   	    catch (NoSuchElementException e)
   	     {
   	     }
     }
    return obj;
   }

  public String toString()
   {
    return list.toString();
   }

  public int size()
   {
    return list.size();
   }

  // test method
  public static void main(String argv[])
   {
   	Fifo f = new Fifo(true);

    String a = new String("one");
    String b = new String("two");
    String c = new String("three");

   	f.queue(a);
   	f.queue(b);
   	f.queue(c);

    // Prints one, two, three in that order, which empties the list, so size then shows 0 and
    // requeueing makes it 1.
    for(int i=0;i<3;i++)
     {
      String str = (String)f.dequeue();
      if (str == null)
       System.out.println("result=null");
      else
      System.out.println("poped "+str);
     }

    System.out.println("list="+f.toString()+"size="+f.size());
    f.queue(c);
    System.out.println("list="+f.toString()+"size="+f.size());
   }

 }
