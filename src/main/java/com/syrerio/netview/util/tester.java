package com.syrerio.netview.util;

/**
 * The job that ThreadPool's test method queues: it waits the given time,
 * then prints its name.
 *
 **/
public class tester implements Runnable
 {
  private String name;
  private int ms;

  public tester(String name, int ms)
   {
    this.name = name;
    this.ms = ms;
   }

  public void run()
   {
    try
     {
      // An interrupt ends the wait early; the name is printed all the same.
      Thread.sleep(ms);
     }
    catch (InterruptedException e)
     {
      System.err.println(name+" interrupted");
     }
    System.out.println(name);
   }
 }
