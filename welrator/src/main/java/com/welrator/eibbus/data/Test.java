/*
 * Writes raw 16-bit words and small float values into slot 0 of an EibDataFloat16Bit and prints
 * each result, then builds time, date and date-time values from the current Calendar and prints
 * them.
 */
package com.welrator.eibbus.data;

import java.util.Calendar;

/** Test Utility. **/
public class Test {
  public static void main(String[] args) 
  {
    EibDataFloat16Bit f16 = new EibDataFloat16Bit();
    f16.setShort(0,0x87FF);
    System.out.println(f16);
    f16.setShort(0,0x87FE);
    System.out.println(f16);
    f16.setShort(0,0x8000);
    System.out.println(f16);
    f16.setTiny(0,(float)0.01);
    System.out.println(f16);
    f16.setTiny(0,(float)-0.01);
    System.out.println(f16);
    f16.setTiny(0,(float)-0.02);
    System.out.println(f16);
    f16.setTiny(0,(float)-20.48);
    System.out.println(f16);
    Calendar now = Calendar.getInstance();
    EibDataTime nowt = new EibDataTime(now);
    EibDataDate nowd = new EibDataDate(now);
    EibDataDateTime nowdt = new EibDataDateTime(now);
    System.out.println("Current Date, Time, DateTime is "+nowd+", "+nowt+", "+nowdt);
    now = nowt.getCalendar();
    nowdt.setCalendar(now);
    System.out.println("Partial (with time) DateTime is "+nowdt);
    now = nowd.getCalendar();
    nowdt.setCalendar(now);
    System.out.println("Partial (with date) DateTime is "+nowdt);
  }
}
