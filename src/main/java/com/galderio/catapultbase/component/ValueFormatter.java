/*
 * Static helpers that turn seconds, millisecond spans and counts into short display strings, plus
 * a JSON parse. The JsonReader and the one-decimal DecimalFormat are static fields shared by all
 * callers.
 */
package com.galderio.catapultbase.component;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ValueFormatter {

    protected static JsonReader reader=new JsonReader();
    protected static NumberFormat formatter=new DecimalFormat("#0.0");

    public static String formatTime(final Float timeInSeconds) {
        // 125.5 seconds gives 2 minutes and 5 seconds, printed "2m 5s " with a trailing space; the
        // fraction does not reach the output, and anything under one second prints "0s".
        int timeInSecondsAsInt = timeInSeconds.intValue();
        int fraction = Float.valueOf((timeInSeconds - timeInSecondsAsInt) * 60).intValue();
        int minutes = timeInSecondsAsInt / 60;
        int seconds = timeInSecondsAsInt % 60;
        
        String returnValue="";
        returnValue+=(minutes>0)?minutes+"m ":"";
        returnValue+=(seconds>0)?seconds+"s ":"";
        returnValue=("".equals(returnValue))?"0s":returnValue;
        return returnValue;
    }

    public static String formatTimestamp(long milliseconds) {
        // Splits into days, hours, minutes and seconds; zero parts are left out, so 90,000 ms
        // prints "1m 30s ".
        long s=milliseconds/1000;
        int mi=(int)(s/60);
        long sec=s % 60;
        int hr=mi/60;
        mi=mi%60;
        int day=hr/24;
        hr=hr%24;

        String returnValue="";
        returnValue+=(day>0)?day+"d":"";
        returnValue+=(hr>0)?hr+"h ":"";
        returnValue+=(mi>0)?mi+"m ":"";
        returnValue+=(sec>0)?sec+"s ":"";
        returnValue=("".equals(returnValue))?"0s":returnValue;
        return returnValue;
    }

    public static String formatTimestampShort(long milliseconds) {
        long s=milliseconds/1000;
        int mi=(int)(s/60);
        long sec=s % 60;
        int hr=mi/60;
        mi=mi%60;
        int day=hr/24;
        hr=hr%24;

        String returnValue="";
        returnValue+=(day>0)?day+":":"";
        // Hours, minutes and seconds are padded to two digits and days appear only when non-zero:
        // 3,725,000 ms prints "01:02:05".
        returnValue+=(hr>=10)?hr+":":"0"+hr+":";
        returnValue+=(mi>=10)?mi+":":"0"+mi+":";
        returnValue+=(sec>=10)?sec:"0"+sec;
        returnValue=("".equals(returnValue))?"0s":returnValue;
        return returnValue;
    }

    public static String formatAmount(Integer amount) {

        if(amount>1000000000){
            String retAmount=amount/1000000000+"b";
            // A two-character result means a single digit, so the value is re-rendered with one
            // decimal: 1,500 gives "1k" then "1.5k", while 15,000 stays "15k". Thresholds are
            // strict, so exactly 1000 prints "1000".
            if(retAmount.length()==2){
                retAmount=formatter.format(amount/1000000000.0f)+"b";
            }
            return retAmount;
        }else if(amount>1000000){
            String retAmount=amount/1000000+"m";
            if(retAmount.length()==2){
                retAmount=formatter.format(amount/1000000.0f)+"m";
            }
            return retAmount;
        }else if(amount>1000){
            String retAmount=amount/1000+"k";
            if(retAmount.length()==2){
                retAmount=formatter.format(amount/1000.0f)+"k";
            }
            return retAmount;
        }

        return amount.toString();
    }

    public static JsonValue fromJson(String value){
        return reader.parse(value);
    }

}
