/*
 * Wraps a DeviceOrganizer behind an integer-returning printer API. Most methods look up a
 * PrinterConnection by device ID and pass a command name plus an Integer parameter array to
 * sendCommandWithParams or sendCommand, or they write raw bytes. They return 0 when no session
 * exists and otherwise pass the session's result through. DRAW_ methods instead paint onto the
 * device's PrinterBitmap canvas through ShapeDrawer, TextDrawer, BarcodeDrawer and PdfPageDrawer,
 * and CON_PageEnd sends the page. CON_ConnectDevices must run before CON_PageStart, and the
 * m_dataPara field is scratch state that most commands overwrite.
 */
package rego.printlib.export;

import rego.printlib.drawing.PdfPageDrawer;
import rego.printlib.drawing.BarcodeDrawer;
import rego.printlib.drawing.PrinterBitmap;
import rego.printlib.drawing.ShapeDrawer;
import rego.printlib.drawing.TextDrawer;
import rego.printlib.printdeviceorganizer.device.DeviceOrganizer;
import rego.printlib.printdeviceorganizer.device.PrinterConnection;
import rego.printlib.printdeviceorganizer.interacion.BluetoothPort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Each instance owns its own DeviceOrganizer, so sessions opened through one instance are looked
 * up only through that instance's adapter.
 */
public class regoPrinter {

	/**
	 * These page mode names are handed out as-is by CON_GetSupportPageMode; nothing else in this
	 * class reads them.
	 */
	private static final String[] mSupportPageMode = {
		 "NONE",
		 "RG-DT1",
		 "RG-DT2"
	};
	
	/**
	 * Created once in the constructor; every session and label image lookup goes through it.
	 */
	private DeviceOrganizer mPrinterAdapter;

    //--------------------------------------------
	private String printname;//printer name
	/**
	 * Concatenates copyStr times times, so copy("━", 2) gives "━━"; a zero or negative count gives
	 * an empty buffer.
	 */
	private StringBuffer copy(String copyStr, int times){  
	      StringBuffer temp = new StringBuffer();  
	      for(int i = 0; i < times; i++)  
	              temp.append(copyStr);  
	          
	      return temp;  
	 } 
	/**
	 * Builds one box-drawing line: start, then length groups of (mid repeated i times plus split),
	 * then a newline. For example, table("┏","━","┳","┓",2,2) first builds "┏━━┳━━┳" and then
	 * becomes "┏━━┳━━┓\n".
	 */
	private StringBuffer table(String start, String mid, String split, String end, int length, int i){  
	      StringBuffer temp = new StringBuffer();  
	      temp.append(start);  
	      for (int j = 0; j < length; j++) {  
	          temp.append(copy(mid, i)).append(split);  
	      }  
	      // Only the last character is replaced, so this matches a one-character split. With
	      // length 0 it overwrites the last character of start instead.
	      temp.replace(temp.length() - 1,temp.length(), end);  
	      return temp.append("\n");  
	} 
    /**
     * Scratch parameter array shared by most commands, each of which overwrites it before sending.
     * ASCII_CtrlLabelPage sends whatever array the previous call left here, which is null if no
     * earlier call set it.
     */
    Integer[] m_dataPara;
    //--------------------------------------------
    
    public regoPrinter(Context context) {
  	  super();
  	  mPrinterAdapter = new DeviceOrganizer();
  	  // The context is static on DeviceOrganizer, so the Context of the most recently constructed
  	  // regoPrinter is the one every instance sees.
  	  DeviceOrganizer.context=context;
    }

    ///////////////////////////////////////////////////////////
    ///////////////////////common control command////////////////////
    ///////////////////////////////////////////////////////////
    /**************
     * Port & connection
     ***************/
    public ArrayList CON_GetSupportPrinters() {
      // Returns DeviceOrganizer's static list itself, so changes a caller makes to it are seen
      // everywhere.
      return DeviceOrganizer.printConfigs;
    }

    public int CON_ConnectDevices(String printName, String aAddress,
                                  int aTimeout) {
      // The name is stored per instance, not per device. CON_PageStart therefore checks the name
      // of the last device connected through this instance, whatever aDeviceID it is given.
      this.printname = printName;
      return mPrinterAdapter.openDevice(printName, aAddress);
    }

    public int CON_CloseDevices(int aDeviceID) {
        return mPrinterAdapter.closeDevice(aDeviceID);
    }

    /****************
     * Query status
     ****************/
    public int CON_QueryStatus(int aDeviceID) {
        // Passes checkStatus through unchanged.
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
      if(session!=null)
      {
      	return session.checkStatus();
      }
      // Unlike most methods here, a missing session yields 1 rather than 0.
      return 1;
    }
    
    /**
     * Does the same lookup and returns the same result as CON_QueryStatus.
     */
    public int CON_QueryStatus1(int aDeviceID) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
      if(session!=null)
      {
      	return session.checkStatus();
      }
      return 1;
    }
    
    public String CON_QueryVersion() {
      // A fixed string constant; the printer is not queried.
      return "3.0.7a";
    }

    /*****************
     * setting
     *****************/
    public int CON_SetSpeed(int aDeviceID, int speed) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
      // m_dataPara is set even when no session exists, so a later ASCII_CtrlLabelPage call will
      // send this one-element array.
      m_dataPara = new Integer[] {speed};
      if (session == null){
            return 0;
      } else {
            // Sends the "speed" command with the single value; no text or encoding is attached.
            return session.sendCommandWithParams("speed", m_dataPara, null, null);
      }
    }

    public int CON_SetDensity(int aDeviceID, int aDensity) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
      // As with speed, the one-element array is stored before the session check.
      m_dataPara = new Integer[] {aDensity};
      if (session == null){
      	return 0;
      }
      else{
          return  session.sendCommandWithParams("density", m_dataPara, null, null);
      }
    }

    // set print direction
    public int CON_SetPrintDirection(int aDeviceID, int aDirection) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
      // The direction value is passed through unchanged as the only parameter.
      m_dataPara = new Integer[] {aDirection};
      if (session == null){
      	return 0;
      }
      else{
          return  session.sendCommandWithParams("direction", m_dataPara, null, null);
      }
    }

    /****************
     * Common function
     ****************/
    public int CON_PageStart(int aDeviceID, boolean aAuto, int alabelHeight,
                             int alabelGap) {
        // For a matching name, raw bytes are written first and then the label is started; for
        // every other name only startLabel runs.
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session == null){
            return 0;
        }
        else{
          // printname is set only by CON_ConnectDevices. If that was never called,
          // equalsIgnoreCase is invoked on null and throws NullPointerException. The match ignores
          // case.
          if(printname.equalsIgnoreCase("RG-epson")){
              // EJL header followed by the ESC ( R "REMOTE1" setup block
              byte[] cmdSetup_res={
                      0x00,0x00,0x00,0x1B,0x01,0x40,0x45,0x4A,
                      0x4C,0x20,0x31,0x32,0x38,0x34,0x2E,0x34,
                      0x0A,0x40,0x45,0x4A,0x4C,0x20,0x20,0x20,
                      0x20,0x20,0x0A,0x1B,0x40,0x1B,0x40,0x1B,
                      0x28,0x52,0x08,0x00,0x00,0x52,0x45,0x4D,
                      0x4F,0x54,0x45,0x31,0x54,0x49,0x08,0x00,
                      0x00,0x07,(byte) 0xDF,0x04,0x1B,0x11,0x1E,0x0D,
                      0x4A,0x53,0x04,0x00,0x00,0x00,0x00,0x00,
                      0x4A,0x48,0x0C,0x00,0x00,0x01,0x1C,0x00,
                      0x00,0x00,0x70,0x5A,(byte) 0xB6,0x56,(byte) 0xA0,0x57,
                      0x1B,0x00,0x00,0x00
              };
              // ESC ( d with a 0x7FFF byte zero payload
              byte[] cmdRaster_res = new byte[32772];
              // Bytes 0 to 4 form the header, with the count 0x7FFF stored low byte first in bytes
              // 3 and 4. Five header bytes plus 32767 zero bytes give the array length of 32772.
              cmdRaster_res[0] = 0x1B;
              cmdRaster_res[1] = 0x28;
              cmdRaster_res[2] = 0x64;
              cmdRaster_res[3] = (byte) 0xFF;
              cmdRaster_res[4] = 0x7F;
              for (int i = 5; i < cmdRaster_res.length; i++) {
                  cmdRaster_res[i] = 0x00;
              }
              // EJL header followed by the page setup sequence
              byte[] cmdSetup1_res={
                      0x00,0x00,0x00,0x1B,0x01,0x40,0x45,0x4A,
                      0x4C,0x20,0x31,0x32,0x38,0x34,0x2E,0x34,
                      0x0A,0x40,0x45,0x4A,0x4C,0x20,0x20,0x20,
                      0x20,0x20,0x0A,0x1B,0x40,0x1B,0x40,0x1B,
                      0x28,0x52,0x08,0x00,0x00,0x52,0x45,0x4D,
                      0x4F,0x54,0x45,0x31,0x50,0x4D,0x02,0x00,
                      0x00,0x00,0x45,0x58,0x06,0x00,0x00,0x00,
                      0x00,0x00,0x2D,0x01,0x53,0x4E,0x1A,0x00,
                      0x00,0x40,(byte) 0xFF,(byte) 0xFF,0x1C,0x02,(byte) 0xC8,0x00,
                      0x01,0x00,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,
                      (byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,
                      (byte) 0xD7,0x10,0x45,0x58,0x06,0x00,0x00,0x00,
                      0x00,0x00,0x25,0x02,0x1B,0x00,0x00,0x00,
                      0x1B,0x28,0x47,0x01,0x00,0x01,0x1B,0x28,
                      0x55,0x05,0x00,0x04,0x04,0x04,(byte) 0xA0,0x05,
                      0x1B,0x55,0x00,0x1B,0x28,0x69,0x01,0x00,
                      0x00,0x1B,0x28,0x43,0x04,0x00,0x45,0x01,
                      0x00,0x00,0x1B,0x28,0x53,0x08,0x00,(byte) 0xFD,
                      0x02,0x00,0x00,0x1B,0x01,0x00,0x00,0x1B,
                      0x28,0x6C,0x04,0x00,0x31,0x00,0x00,0x00,
                      0x1B,0x28,0x63,0x08,0x00,(byte) 0xEC,(byte) 0xFF,(byte) 0xFF,
                      (byte) 0x98,0x09,0x01,0x00,0x00,0x1B,0x28,0x44,
                      0x04,0x00,0x40,0x38,0x50,0x28,0x1B,0x28,
                      0x6D,0x01,0x00,0x22,0x1B,0x28,0x65,0x02,
                      0x00,0x00,0x11,0x1B,0x28,0x76,0x04,0x00,
                      0x00,0x00,0x00,0x00
              };
              // The write order is setup block, the zero block twice, the second setup block, and
              // then startLabel. The writeBytes results are ignored, so only startLabel's result
              // reaches the caller.
              session.writeBytes(cmdSetup_res, 0, cmdSetup_res.length);
              session.writeBytes(cmdRaster_res, 0, cmdRaster_res.length);
              session.writeBytes(cmdRaster_res, 0, cmdRaster_res.length);
              session.writeBytes(cmdSetup1_res, 0, cmdSetup1_res.length);
          }
          // Runs for every printer name, after any raw preamble above.
          return session.startLabel(aAuto, alabelHeight, alabelGap);
        }
    }

    public int CON_PageEnd(int aDeviceID, int aMode) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
      if (session == null){
          return 0;
      } else {
            // The integer mode is converted to TemplateMode before printLabel; DRAW_PrintPDF
            // passes TM_NONE's value here after each page.
            return session.printLabel(TemplateMode.fromValue(aMode));
      }
    }

    public String[] CON_GetSupportPageMode() 
    {
    	// Returns the shared static array itself, so a caller that changes an element changes it
    	// for all instances.
    	return mSupportPageMode;
    }

    public ArrayList CON_GetWirelessDevices(int aWType) {
        // Only type 0 is handled, giving the paired Bluetooth devices; any other type returns
        // null, so callers must check for null.
        if (aWType == 0)
            return BluetoothPort.listPairedDevices();
        return null;
    }

    ///////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////
    /////////////////////////text print//////////////////////
    ////////////////////////////////////////////////////////////

    
    public int ASCII_PrintString(int aDeviceID, String aText, String Encode) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session != null) {
            // Sends text with no command name and no parameters; the encoding name is passed to
            // the session as given.
            return session.sendCommandWithParams(null, null, aText, Encode);
        } else {
            return 0;
        }

    }

    public int ASCII_PrintString(int aDeviceID, ArrayList aPrintStringParaArray, String Encode) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session != null) {
            // The caller's list is forwarded unchanged under the "text" command.
            return session.sendCommand("text", aPrintStringParaArray, Encode);
        } else {
            return 0;
        }
    }
    
    public int ASCII_PrintString(int aDeviceID, int x,int y,int w,int h,String aText, String Encode) {
        // Parameters go in the order x, y, w, h.
        m_dataPara = new Integer[] { x,y,w,h};
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session != null) {
            return session.sendCommandWithParams("text", m_dataPara,aText, Encode);
        } else {
            return 0;
        }

    }
    
    public int ASCII_PrintString(int aDeviceID, int x,int y,int w,int h,int lineSpacing,String aText, String Encode) {
        // Nine entries in the order h, x, y, w, lineSpacing, h, y, x, lineSpacing, so h, x, y and
        // lineSpacing each fill two slots.
        m_dataPara = new Integer[] { h,x,y,w,lineSpacing,h,y,x,lineSpacing};
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session != null) {
            return session.sendCommandWithParams("text", m_dataPara,aText, Encode);
        } else {
            return 0;
        }

    }

    public int ASCII_PrintTabString(int aDeviceID, byte[] aTabsBit,
                                    ArrayList aPrintTabStringParaArray, String aCodepage) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        // With no session it returns 0 before aTabsBit is read.
        if (session == null)
            return 0;
        // One slot per tab byte, plus a final slot that is set to 0 below.
        m_dataPara = new Integer[aTabsBit.length + 1];
        for (int i = 0; i < aTabsBit.length; i++)
            m_dataPara[i] = (int) (aTabsBit[i] & 0xff);
        m_dataPara[aTabsBit.length] = 0;
        int ret = session.sendCommandWithParams("tabposition",
                m_dataPara, null, null);
        // Text is sent only when "tabposition" returned nonzero. The first entry goes out as
        // "text" with nine zero parameters, and that result is discarded. Each later entry goes
        // out as "tab", and ret ends as the last tab result, or as the tabposition result when the
        // list has one entry. An empty list throws IndexOutOfBoundsException here.
        if (ret != 0) {
            m_dataPara = new Integer[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            session.sendCommandWithParams("text", m_dataPara,
                    (String) aPrintTabStringParaArray.get(0), aCodepage);
            for (int i = 1; i < aPrintTabStringParaArray.size(); i++) {
                ret = session.sendCommandWithParams("tab", null,
                        (String) aPrintTabStringParaArray.get(i), aCodepage);
            }
        }
        return ret;
    }

    ////////////////////////////////////////////////////////////

    public int ASCII_PrintTable(int aDeviceID, int x, int y, int nColumns,
                                int nRows, int[] acolumnWidth, int[] arowHeight, String[] aData,
                                int mode) {
        // Returns 0 in every path, whether or not a session exists.
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session == null)
            return 0;
        if (acolumnWidth == null) {
            // the table text is built but not sent
            StringBuffer bs = new StringBuffer();
            // Produces the top border "┏━━┳━━┓" as traced at table.
            bs.append(table("┏", "━", "┳", "┓", 2, 2));
            int lmax = 2;
            int lmin = 2;

            // With lmax and lmin both 2, the loop appends a cell row, a "┣━━╋━━┫" divider, another
            // cell row and finally the "┗━━┻━━┛" bottom border.
            int i = 0;
            while (i < lmin) {
                for (int j = 0; j <= lmax - 2; j++) {
                    bs.append(table("┃", "好", "┃", "┃", 2, 2));
                }
                i++;
                bs.append(table((i == lmax ? "┗" : "┣"), "━",
                        (i == lmax ? "┻" : "╋"), (i == lmax ? "┛" : "┫"),
                        2, 2));
            }
            return 0;
        }
        return 0;

    }

    ////////////////////////////////////////////////////////////

    public int ASCII_PrintLine(int aDeviceID, ArrayList aPrintLineParaArray) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session == null) {
            return 0;
        }

        // With exactly five entries, the first is passed as is. Each of the other four is
        // multiplied by 8 through the shift and split into a low and a high byte, so "40" becomes
        // 320 and then 64 and 1. The entries must be numeric strings, or parseInt throws
        // NumberFormatException.
        if (aPrintLineParaArray.size() == 5) {
            m_dataPara = new Integer[9];
            m_dataPara[0] = Integer.parseInt((String) aPrintLineParaArray.get(0));
            m_dataPara[1] = (Integer.parseInt((String) aPrintLineParaArray.get(1)) << 3) % 256;
            m_dataPara[2] = (Integer.parseInt((String) aPrintLineParaArray.get(1)) << 3) / 256;
            m_dataPara[3] = (Integer.parseInt((String) aPrintLineParaArray.get(2)) << 3) % 256;
            m_dataPara[4] = (Integer.parseInt((String) aPrintLineParaArray.get(2)) << 3) / 256;
            m_dataPara[5] = (Integer.parseInt((String) aPrintLineParaArray.get(3)) << 3) % 256;
            m_dataPara[6] = (Integer.parseInt((String) aPrintLineParaArray.get(3)) << 3) / 256;
            m_dataPara[7] = (Integer.parseInt((String) aPrintLineParaArray.get(4)) << 3) % 256;
            m_dataPara[8] = (Integer.parseInt((String) aPrintLineParaArray.get(4)) << 3) / 256;
            return session.sendCommandWithParams("draw_line", m_dataPara, null, null);
        } else {
            // Any other list size is forwarded unchanged under the same command name.
            return session.sendCommand("draw_line" ,aPrintLineParaArray, null);
        }
    }

    public int ASCII_PrintRectangle(int aDeviceID, ArrayList aPrintRectangleParaArray) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session == null){
            return 0;
        }
        // Appends null to the caller's own list, so reusing one list across calls adds another
        // null each time.
        aPrintRectangleParaArray.add(null);
        return session.sendCommand("draw_rectang",aPrintRectangleParaArray, null);
    }
    
    public int ASCII_CtrlCutPaper(int aDeviceID, int cutMode, int pageGap)
    {
    	int iRet = 0;
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	m_dataPara = new Integer[2];
    	// The cut mode and page gap are sent unchanged, in that order.
    	m_dataPara[0] = cutMode;
    	m_dataPara[1] = pageGap;
    	if(session != null)
    	{
    		iRet = session.sendCommandWithParams("cutpaper", m_dataPara, null, null);
    	}
    	
    	return iRet;
    }
    
    public int ASCII_CtrlBlackMark(int aDeviceID)
    {
    	int iRet = 0;
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	if(session != null)
    	{
    		// "blackmark" is sent with no parameters.
    		iRet = session.sendCommandWithParams("blackmark", null, null, null);
    	}
    	return iRet;
    }
    
    public int ASCII_CtrlPrintCRLF(int aDeviceID, int aUnit)
    {
    	int iRet = 0;
    	PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	if(session != null)
    	{
    		// A zero or negative aUnit sends nothing and returns 0; otherwise only the result of
    		// the last send is returned.
    		for(int i = 0; i < aUnit; i++)
    		{
    			iRet = session.sendCommandWithParams("crlf", null, null, null);
    		}
    	}
    	return iRet;
    }
    
    public int ASCII_CtrlLabelPage(int aDeviceID)
    {
    	int iRet = 0;
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	if(session != null)
    	{
    		// m_dataPara is not assigned here, so the array from the previous command, or null, is
    		// sent.
    		iRet = session.sendCommandWithParams("labelend", m_dataPara, null, null);
    	}
    	return iRet;
    }
    
    public int ASCII_CtrlFeedLines(int aDeviceID, int aFeedheight)
    {
    	int iRet = 0;
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	m_dataPara = new Integer[1];
    	// The feed height is sent without scaling, unlike the dot values in
    	// ASCII_CtrlFloatPosition.
    	m_dataPara[0] = aFeedheight;
    	if(session != null)
    	{
    		iRet = session.sendCommandWithParams("feedlines", m_dataPara, null, null);
    	}
    	return iRet;
    }

    public int ASCII_CtrlReset(int aDeviceID)
    {
    	int iRet = 0;
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	if(session != null)
    	{
    		// "init_printer" is sent with no parameters.
    		iRet = session.sendCommandWithParams("init_printer", null, null, null);
    	}
    	return iRet;
    }
    
    public int ASCII_CtrlSetLineSpace(int aDeviceID, int feedHeightdots)
    {
    	int iRet = 0;
  		m_dataPara = new Integer[1];
    	m_dataPara[0] = feedHeightdots;
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
      if(session != null)
      {
      	// Sends the line spacing in dots as a single unscaled value.
      	iRet = session.sendCommandWithParams("linespace", m_dataPara, null, null);
      }
      return iRet;
    }
    
    public int ASCII_CtrlPrintRetreat(int aDeviceID, int feedHeightDots)
    {
    	int iRet = 0;
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
  		m_dataPara = new Integer[1];
    	m_dataPara[0] = feedHeightDots;
    	if(session != null)
    	{
    		// The distance is passed unchanged as the only parameter of "Retreat".
    		iRet = session.sendCommandWithParams("Retreat", m_dataPara, null, null);
    	}
    	return iRet;
    }
    
    public int ASCII_CtrlOppositeColor(int aDeviceID, boolean aEnable)
    {
    	int iRet = 0;
    	m_dataPara = new Integer[1];
    	if(aEnable)
    	{
    		// The boolean becomes 1 or 0 for the "opposite" command.
    		m_dataPara[0] = 1;
    	} else {
    		m_dataPara[0] = 0;
    	}
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	if(session != null)
    	{
    		iRet = session.sendCommandWithParams("opposite", m_dataPara, null, null);
    	}
    	return iRet;
    }
    
    public int ASCII_CtrlFloatPosition(int aDeviceID, int aXposDots, int aYposDots)
    {
    	int iRet = 0;
    	m_dataPara = new Integer[4];
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	if(session != null)
    	{
    		//host order, so low bit first
    		m_dataPara[0] = (aXposDots << 3) % 256;
    		// Each coordinate is multiplied by 8 before the split, so 25 dots gives 200 and 0, and
    		// 40 dots gives 64 and 1. Values above 8191 make the high part exceed 255.
    		m_dataPara[1] = (aXposDots << 3) / 256;
    		m_dataPara[2] = (aYposDots << 3) % 256;
    		m_dataPara[3] = (aYposDots << 3) / 256;
    		iRet = session.sendCommandWithParams("absoluteposition", m_dataPara, null, null);
    	}
    	return iRet;
    }
    
    public int ASCII_CtrlPrintPosition(int aDeviceID, int aLeftMargin, int aPrintWidth)
    {
    	int iRet = 0;
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	if(session == null)
    	{
    		iRet = 0;
    	}  else {
    		m_dataPara = new Integer[2];
    		// No scaling here: a margin of 300 gives 44 and 1.
    		m_dataPara[0] = aLeftMargin%256;
    		m_dataPara[1] = aLeftMargin/256;
    		// The leftmargin result is discarded, and the same array is then refilled for
    		// printwidth, whose result alone is returned.
    		session.sendCommandWithParams("leftmargin", m_dataPara, null, null);
    		m_dataPara[0] = aPrintWidth%256;
    		m_dataPara[1] = aPrintWidth/256;
    		iRet = session.sendCommandWithParams("printwidth", m_dataPara, null, null);
    	}
    	return iRet;
    }
    
    public int ASCII_CtrlDuplePrint(int aDeviceID, boolean aEnable)
    {
    	int iRet = 0;
    	m_dataPara = new Integer[1];
    	if(aEnable)
    	{
    		// The boolean becomes 1 or 0 for "dupprint".
    		m_dataPara[0] = 1;
    	} else{
    		m_dataPara[0] = 0;
    	}
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	if(session != null)
    	{
    		iRet = session.sendCommandWithParams("dupprint", m_dataPara, null, null);
    	}
    	
    	return iRet;
    }

    public int ASCII_CtrlAlignType(int aDeviceID, int nType)
    {
    	int iRet = 0;
    	m_dataPara = new Integer[1];
    	// The alignment code is passed through unchanged.
    	m_dataPara[0] = nType;
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	if(session != null)
    	{
    		iRet = session.sendCommandWithParams("align", m_dataPara, null, null);
    	}
    	return iRet;
    }
    
    public int ASCII_CtrlCashDraw(int aDeviceID, int highms, int lowms)
    {
    	int iRet = 0;
    	m_dataPara = new Integer[3];
    	// The first slot is always 0; the high and low times follow in that order.
    	m_dataPara[0] = 0;
    	m_dataPara[1] = highms;
    	m_dataPara[2] = lowms;
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	if(session != null)
    	{
    		iRet = session.sendCommandWithParams("cashdraw", m_dataPara, null, null);
    	}
    	return iRet;
    }
    
    public int ASCII_CtrlCashDraw(int aDeviceID)
    {
    	int iRet = 0;
      PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
    	if(session != null)
    	{
    		m_dataPara = new Integer[3];
    		m_dataPara[0] = 0;
    		// This overload fixes both times at 70 and sends only when a session exists.
    		m_dataPara[1] = 70;
    		m_dataPara[2] = 70;
    		iRet = session.sendCommandWithParams("cashdraw", m_dataPara, null, null);
		}
		
     	return iRet;
    }

    ////////////////////////////////////////////////////////////

    public int ASCII_Print1DBarcode(int aDeviceID, int aType, int aWidth,
                                    int aHeight, int aAlignment, int aTextPos, String aData) {
        // aType is not placed in the array, and slots 3 and 4 both carry aAlignment; the data is
        // always encoded as gb2312.
        m_dataPara = new Integer[5];
        m_dataPara[0] = aWidth;
        m_dataPara[1] = aHeight;
        m_dataPara[2] = aTextPos;
        m_dataPara[3] = aAlignment;
        m_dataPara[4] = aAlignment;
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session == null) {
            return 0;
        } else {
            return session.sendCommandWithParams("barcode_1dprint",
                    m_dataPara, aData, "gb2312");
        }
    }

    public int ASCII_Print1DBarcode(int aDeviceID, int aType, int aPosition,
                                    int aOrientationMode, int aWidth, String aData) {
        m_dataPara = new Integer[1];
        // Type 73 gets a "{B" prefix, and the length slot counts it: "123" becomes "{B123" with
        // length 5. The length counts characters, not encoded bytes.
        if (73 == aType) {
            aData = "" + "{B" + aData;
        }
        m_dataPara = new Integer[5];
        m_dataPara[0] = aWidth;
        m_dataPara[1] = aOrientationMode;
        m_dataPara[2] = aPosition;
        // Slot order is width, orientation, position, type and length.
        m_dataPara[3] = aType;
        m_dataPara[4] = aData.length();
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session == null) {
            return 0;
        } else {
            return session.sendCommandWithParams("barcode_1dprint",
                    m_dataPara, aData, "gb2312");
        }
    }


    ////////////////////////////////////////////////////////////
    public int ASCII_Print1DBarcode(int aDeviceID, ArrayList aPrint1DBarcodeNUPParaArray, String aEncode) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session != null) {
            // The list and encoding are forwarded unchanged.
            return session.sendCommand("barcode_1dprint", aPrint1DBarcodeNUPParaArray, aEncode);
        } else {
            return 0;
        }
    }
    ////////////////////////////////////////////////////////////

    public int ASCII_Print2DBarcode(int aDeviceID, int aType, String aData, int aVersion, int aType2,
                                    int aWidth) {
        String cmd;
        // Only PDF417 and DATAMATIC map to their own command names; every other value returned by
        // fromValue falls to the QR code command.
        switch (BarcodeType.fromValue(aType)) {
            case BT_PDF417:
                cmd = "barcode_2dPDF417";
                break;
            case BT_DATAMATIC:
                cmd = "barcode_2dMATRIX";
                break;
            default:
                cmd = "barcode_2dQRCODE";
                break;
        }
        Integer[] paras = new Integer[5];
        paras[0] = aVersion;
        paras[1] = aType2;
        paras[2] = aWidth;
        try {
            // The gb2312 byte length is split into low and high bytes, so 300 bytes gives 44 and
            // 1. If the encoding is rejected, slots 3 and 4 stay null.
            paras[3] = aData.getBytes("gb2312").length % 256;
            paras[4] = aData.getBytes("gb2312").length / 256;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session == null)
            return 0;
        else {
            // With aVersion of -1 a different parameter layout is sent. Its newpara[4] is never
            // assigned and stays null. The result of the first send is discarded, and
            // "barcode_2dQRCODE1" follows whatever cmd was chosen.
            if (aVersion == -1) {
                // data is sent with its length offset by 3, then printed by a separate command
                Integer[] newpara = new Integer[5];
                newpara[0] = aWidth;
                newpara[1] = aType2;
                try {
                    // The 3 is added before the split: 20 bytes give 23, 0.
                    newpara[2] = (aData.getBytes("gb2312").length + 3) % 256;
                    newpara[3] = (aData.getBytes("gb2312").length + 3) / 256;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                session.sendCommandWithParams(cmd, newpara, aData, "gb2312");
                return session.sendCommandWithParams("barcode_2dQRCODE1", null, null, null);
            } else
                return session.sendCommandWithParams(cmd, paras, aData,
                        "gb2312");
        }
    }

    public int ASCII_Print2DBarcode(int aDeviceID, int aType, ArrayList aPrint2DBarcodeParaArray, String aEncode) {
        String cmd;
        // Uses the same type-to-command mapping as the overload above; the list is then forwarded
        // unchanged.
        switch (BarcodeType.fromValue(aType)) {
            case BT_PDF417:
                cmd = "barcode_2dPDF417";
                break;
            case BT_DATAMATIC:
                cmd = "barcode_2dMATRIX";
                break;
            default:
                cmd = "barcode_2dQRCODE";
                break;
        }
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session != null) {
            return session.sendCommand(cmd, aPrint2DBarcodeParaArray, aEncode);
        } else {
            return 0;
        }

    }

    ////////////////////////////////////////////////////////////
    public int ASCII_PrintFlashPic(int aDeviceID, int aFlash) {
        Integer[] paras = new Integer[1];
        // The flash picture number is the only parameter.
        paras[0] = aFlash;
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session != null) {
            return session.sendCommandWithParams("flashpic", paras, null, null);
        } else {
            return 0;
        }
    }

    public int ASCII_PrintBuffer(int aDeviceID, byte[] aData, int size) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session != null) {
            // Writes size bytes starting at offset 0, so size must not exceed aData.length.
            return session.writeBytes(aData, 0, size);
        } else {
            return 0;
        }
    }
    ////////////////////////////////////////////////////////////

    public int ASCII_PrintInterface(int aDeviceID, ArrayList aPrintInterfaceParaArray) {
        PrinterConnection session = mPrinterAdapter.getSession(aDeviceID);
        if (session != null) {
            // The first entry is the command name. Both it and the next entry are removed from the
            // caller's list, so the list needs at least two String entries and is shorter
            // afterwards.
            String aData = (String) aPrintInterfaceParaArray.get(0);
            aPrintInterfaceParaArray.remove(0);
            // the codepage entry is removed; the command is sent without an encoding
            ((String) aPrintInterfaceParaArray.remove(0)).equals("");
            return session.sendCommand(aData, aPrintInterfaceParaArray, null);
        } else {
            return 0;
        }
    }

    ///////////////////////////////////////////////////////////

    public int DRAW_SetRotate(int aDeviceID, int rotateAngle) {
        // DRAW_ methods paint onto the device's label bitmap and return 1 when one exists; nothing
        // reaches the printer until CON_PageEnd.
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);
        if (labelImage == null)
        {
            return 0;
        }

        // The degrees are converted through RotateAngle.fromDegrees before being stored on the
        // label image.
        labelImage.setRotation(RotateAngle.fromDegrees(rotateAngle));
        return 1;
    }

    public int DRAW_CreateRotalBlock(int aDeviceID, int startx, int starty, int width, int height, int rotatetype) {
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);
        if (labelImage == null)
        {
            return 0;
        }

        Matrix matrix = new Matrix();
        // rotatetype is used directly as a rotation in degrees.
        matrix.postRotate(rotatetype);
        // The region must lie inside the label bitmap, or createBitmap throws. Unlike the picture
        // methods, startx and starty are used as given, without toBitmapX or toBitmapY.
        labelImage.previewBitmap = Bitmap.createBitmap(labelImage.bitmap, startx, starty, width, height, matrix, true);
        // A blank ARGB_4444 bitmap of the region's size is drawn first, and the rotated copy is
        // drawn over it at the same origin. For 90 or 270 degrees the rotated copy's width and
        // height are swapped relative to the blank.
        labelImage.outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        labelImage.canvas.drawBitmap(labelImage.outputBitmap, startx, starty, null);
        labelImage.canvas.drawBitmap(labelImage.previewBitmap, startx, starty, null);

        return 1;
    }

    public int DRAW_SetFillMode(boolean fillMode, int lineWidth) {
        // The setting is static on ShapeDrawer, so it applies to later shape drawing on every
        // device, not just one.
        ShapeDrawer.setFillOrStroke(fillMode, lineWidth);

        return 1;
    }
    public int DRAW_PrintCircle(int aDeviceID,int startX, int startY, int radius) {
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);
        if (labelImage == null)
        {
            return 0;
        }

        // Always returns 1 once a label image exists; ShapeDrawer gives no result back.
        ShapeDrawer.drawCircle(labelImage, startX, startY, radius);

        return 1;
    }

    public int DRAW_SetLineWidth(int aWidth)
    {
        // Static like the fill mode, so it affects every device's later lines and shapes.
        ShapeDrawer.setStrokeWidth(aWidth);

        return 1;
    }

    public int DRAW_PrintLine(int aDeviceID, int aStartX, int aStartY, int aEndX, int aEndY)
    {
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);
        if (labelImage == null)
        {
            return 0;
        }

        // The coordinates are passed to ShapeDrawer unchanged.
        ShapeDrawer.drawLine(labelImage, aStartX, aStartY, aEndX, aEndY);

        return 1;
    }

    public int DRAW_SetLineStyle(Paint.Style at)
    {
        // Also static on ShapeDrawer.
        ShapeDrawer.setStyleWithBlack(at);

        return 1;
    }

    public int DRAW_PrintOval(int aDeviceID, int aStartX, int aStartY, int aWidth, int aHeight)
    {
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);
        if (labelImage == null)
        {
            return 0;
        }

        ShapeDrawer.drawOval(labelImage, aStartX, aStartY, aWidth, aHeight);

        return 1;
    }

    public int DRAW_PrintPicture(int aDeviceID, InputStream input, int startx, int starty, int imageSizeWidth, int imageSizeHeight) {
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);

        boolean r = false;
        if (labelImage != null && input != null) {
            // decodeStream returns null for undecodable data, which makes the method return 0; the
            // stream is not closed here.
            Bitmap b = BitmapFactory.decodeStream(input);
            if (b != null) {
                Bitmap b1;
                // The image is scaled only when both sizes are nonzero: a 200x100 image asked to
                // be 400x50 gets ratios of 2.0 and 0.5. If either size is zero, it is drawn at its
                // own size.
                if(imageSizeWidth!=0 && imageSizeHeight!=0) {
                    Matrix matrix = new Matrix();
                    float ratioWidth = (float) imageSizeWidth / b.getWidth();
                    float ratioHeight = (float) imageSizeHeight / b.getHeight();
                    matrix.postScale(ratioWidth, ratioHeight);
                    b1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
                    // startx and starty are converted by the label image's toBitmapX and toBitmapY
                    // before drawing.
                    labelImage.canvas.drawBitmap(b1, labelImage.toBitmapX((float) startx), labelImage.toBitmapY(starty), new Paint());
                }else
                {
                    labelImage.canvas.drawBitmap(b, labelImage.toBitmapX((float) startx), labelImage.toBitmapY(starty), new Paint());
                }
                // The label image's path is cleared after every picture.
                labelImage.path.reset();

                r = true;
            }
        }

        int result = 0;
        if (r) {
            result = 1;
        }

        return result;
    }

    public int DRAW_PrintPicture(int aDeviceID, Bitmap bitmap, int startx, int starty, int imageSizeWidth, int imageSizeHeight) {
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);

        boolean r = false;
        if (labelImage != null ) {

            // The parameter is reassigned to the scaled copy, and the caller's bitmap is only
            // read.
            Bitmap b = bitmap;
            if (b != null) {

                if(imageSizeWidth!=0 && imageSizeHeight!=0) {
                    Matrix matrix = new Matrix();
                    float ratioWidth = (float) imageSizeWidth / b.getWidth();
                    float ratioHeight = (float) imageSizeHeight / b.getHeight();
                    matrix.postScale(ratioWidth, ratioHeight);
                    bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
                    labelImage.canvas.drawBitmap(bitmap, labelImage.toBitmapX((float) startx), labelImage.toBitmapY(starty), new Paint());
                }else
                {
                    labelImage.canvas.drawBitmap(bitmap, labelImage.toBitmapX((float) startx), labelImage.toBitmapY(starty), new Paint());
                }
                labelImage.path.reset();

                r = true;
            }
        }

        int result = 0;
        if (r) {
            result = 1;
        }

        return result;
    }

    ///////////////////////////////////////////////////////////////
    public int DRAW_PrintPicture(int aDeviceID, String imageFile, int startx, int starty, int imageSizeWidth, int imageSizeHeight) {
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);

        boolean r = false;
        if (labelImage != null && imageFile != null) {

            // This overload reads no size arguments, so the file is drawn at its decoded size; an
            // undecodable or missing file yields 0.
            Bitmap b = BitmapFactory.decodeFile(imageFile);
            if (b != null) {
                labelImage.canvas.drawBitmap(b, labelImage.toBitmapX((float) startx), labelImage.toBitmapY(starty), new Paint());
                labelImage.path.reset();

                r = true;
            }
        }

        int result = 0;
        if (r) {
            result = 1;
        }
        return result;
    }


    //barcode
    public int DRAW_Print1D2DBarcode(int aDeviceID, int aType, int aWidth, int aHeight, int aAlignment, int aTextPos, String aData) {
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);

        // The check short-circuits, so drawBarcode is not called without a label image; the result
        // is 1 only when drawBarcode reports success.
        if (labelImage != null && BarcodeDrawer.drawBarcode(labelImage, BarcodeType.fromValue(aType), aData, aWidth, aHeight,
                aAlignment, aTextPos)) {
            return 1;
        }else
        {
            return 0;
        }
    }

    //////////////////////////////////////////////////////////////////////

    public int DRAW_PrintText(int aDeviceID, int startx, int starty,
                              String drawtext, int direction)
    {
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);
        if (labelImage == null)
            return 0;

        // Returns 1 whenever a label image exists, since drawText gives no result back.
        TextDrawer.drawText(labelImage, startx, starty, drawtext, direction);
        return 1;
    }

    public int DRAW_SetFont(boolean aIsBold, float aSize, boolean aIsUnderLine, Layout.Alignment aFontAlignment, int aRotation, Typeface aFont, int aLineSpece)
    {
        // The font settings are static on TextDrawer and apply to later DRAW_PrintText calls on
        // any device.
        TextDrawer.setFont(aIsBold, aSize, aIsUnderLine, aFontAlignment, aRotation, aFont, aLineSpece);

        return 1;
    }

    public int DRAW_PrintRectangle(int aDeviceID, int startx, int starty, int width, int height)
    {
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);
        if (labelImage == null)
        {
            return 0;
        }
        ShapeDrawer.drawRect(labelImage, startx, starty, width, height);

        return 1;
    }

    public int DRAW_Table(int aDeviceID, int columns, int rows, int startX, int startY,
                          int tableWidth, int tableHeight, int[] columnsWidth, int[] rowHeight,
                          int borderWidth)
    {
        int result;
        // createTable receives neither aDeviceID nor a label image, so whatever it sets up is not
        // tied to one device; DRAW_TableRow is the call that draws onto a label.
        boolean success = BarcodeDrawer.createTable(columns, rows, tableWidth, tableHeight,
                columnsWidth, rowHeight, startX, startY, borderWidth);
        if (success)
        {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    public int DRAW_TableRow(int aDeviceID, boolean[] borderArray, String[] dataArray,
                             int[] rowIndexArray, int[] valignArray, int[] alignArray)
    {
        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);
        if (labelImage == null)
        {
            return 0;
        }

        // Each integer is converted through fromValue in array order; array lengths are not
        // checked against each other here.
        VerticalAlign[] valigns = new VerticalAlign[valignArray.length];
        for (int i = 0; i < valignArray.length; i++)
        {
            valigns[i] = VerticalAlign.fromValue(valignArray[i]);
        }
        TextAlignment[] aligns = new TextAlignment[alignArray.length];
        for (int i = 0; i < alignArray.length; i++)
        {
            aligns[i] = TextAlignment.fromValue(alignArray[i]);
        }

        boolean success = BarcodeDrawer.drawTableRow(labelImage, borderArray, dataArray, rowIndexArray, valigns, aligns);

        int result;
        if (success)
        {
            result = 1;
        }else
        {
            result = 0;
        }

        return result;
    }

    public int DRAW_PrintPDF(int aDeviceID, String aFile, float aOffsetX, float aOffsetY, float aWidth, float aHeight, int aHorizon, int aVertical, int aDpi)
    {
        int result = 0;

        PrinterBitmap labelImage = mPrinterAdapter.getLabelImage(aDeviceID);

        // Pages from aHorizon up to aVertical - 1 are each drawn and printed in turn.
        int currpage = aHorizon;
        while (currpage < aVertical) {
            if (labelImage == null || !PdfPageDrawer.drawPage(labelImage, aFile, aOffsetX, aOffsetY, aWidth, aHeight,
                    currpage, aDpi)) {
                return result;
            }

            // Each page is ended with TM_NONE right after it is drawn. result becomes 1 after the
            // first page, so a failure on a later page still returns 1, with the earlier pages
            // already printed. For aHorizon 0 and aVertical 2, pages 0 and 1 are printed here.
            CON_PageEnd(aDeviceID, TemplateMode.TM_NONE.getValue());
            ++currpage;
            result = 1;
        }

        // Page aVertical is drawn but not ended here, and its result is ignored. When aHorizon is
        // not below aVertical the loop is skipped, only this page is drawn, and 0 is returned.
        PdfPageDrawer.drawPage(labelImage, aFile, aOffsetX, aOffsetY, aWidth, aHeight, aVertical, aDpi);

        return result;
    }
}
