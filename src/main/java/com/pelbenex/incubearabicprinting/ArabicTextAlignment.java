/*
 * Lays out a line that mixes Arabic and Latin text for right-to-left printing in a fixed-width
 * buffer. A public method splits the input into runs of Arabic, letter and other characters.
 * FillRetString then writes those runs leftward from the end of the shared retstr buffer, passing
 * Arabic runs through the UniCode864Mapping instance. The two mix flags change how letters are
 * classified, and while the flag set by SetCurrentLanguage is false the input comes back
 * unchanged. retstr is padded at the start of each call and emptied before it returns.
 */
package com.pelbenex.incubearabicprinting;

import java.util.ArrayList;

public class ArabicTextAlignment
{
    /**
     * Width of the output buffer in cells; an input longer than this widens the buffer to the
     * input's length instead.
     */
    private int _pageWidth; // default is 67
    /**
     * When false, both public methods still split the input into runs but return it unchanged.
     */
    private boolean Currentlanguage;
    /**
     * Scratch buffer for one call: padded with NUL cells, written right to left, then emptied
     * before the method returns.
     */
    private StringBuilder retstr;
    private UniCode864Mapping arabic;
    /**
     * Either flag makes GetPartType class letters as Others rather than English; this one also
     * makes Others runs keep their order when written.
     */
    public boolean AllowEnglishMixPrinting;
    public boolean AllowArabicMixPrinting;

    public ArabicTextAlignment(MappingType type)
    {
        _pageWidth = 67;
        Currentlanguage = false;
        AllowEnglishMixPrinting = false;
        AllowArabicMixPrinting = false;
        arabic = new UniCode864Mapping();
        arabic.SetCurrentMapping(type);
        retstr = new StringBuilder(_pageWidth);
    }

    public final int getPageWidth()
    {
        return _pageWidth;
    }
    public final void PageWidth(int width)
    {
        _pageWidth = width;
    }
    
    public final String GetArabicString(String InputString)
    {
        ArrayList<Part> Parts;
        
        if(InputString == null) {
            return "";
        }
        if (InputString.length() < 3)
        {
            return InputString;
        }
        PartType LastType = PartType.Others;
        // The buffer is empty between calls, so padding makes its length max(width, input length),
        // e.g. 67 cells for a 10-character input.
        retstr = AppendChars((char) 0, Math.max(_pageWidth, InputString.length()), retstr);

        Parts = new ArrayList<>();

        for (int i = 0; i < InputString.length(); i++)
        {
            Part part = new Part();
            part.strPart = new StringBuilder(InputString.length());
            part.strPart = AppendChars((char) 0, InputString.length(), part.strPart);
            part.type = GetPartType(InputString.charAt(i));
          
            int pos = 0;
            char lastChar = ' ';

            // A run grows while characters share its type; after English text an Others character
            // joins too, but never a second space in a row, so "AB 12" stays one run while "AB
            // 12" splits at the second space.
            while (i < InputString.length() && (part.type == GetPartType(InputString.charAt(i))
                    || ((GetPartType(InputString.charAt(i)) == PartType.Others && LastType == PartType.English)
                    && (InputString.charAt(i) != ' ' || (InputString.charAt(i) == ' ' && lastChar != ' ')))))
            {
                lastChar = InputString.charAt(i);
                part.strPart.setCharAt(pos++, lastChar);
                i++;
                
                // Keeps LastType English while Others characters trail English text, so later
                // Others characters can still join.
                if (part.type == PartType.Others && LastType == PartType.English)
                {
                    LastType = PartType.English;
                }
                else
                {
                    LastType = part.type;
                }
            }
            // Steps back so the outer loop's i++ lands on the character that ended the run.
            i--;

            Parts.add(part.clone());
        }
        // fill retstring from right to left
        if (Currentlanguage == true)
        {
            FillRetString(Parts);
            // Real spaces are masked as '@' (and real '@' as '~') so trim strips only NUL cells;
            // the spaces FillRetString writes as left padding survive, leaving the text
            // right-aligned.
            InputString = String.valueOf(retstr).replace('@', '~').replace(' ', '@').replace('\0', ' ').trim().replace('@', ' ').replace('~', '@');
        }
        // Emptying here lets the next call's padding start from zero length.
        retstr.delete(0, retstr.length()); 
        return InputString;
    }

    public final String GetArabicStringForThermalIntermec(String InputString)
    {
        ArrayList<Part> Parts;
        if(InputString == null) {
            return "";
        }
        if(InputString.length() < 3)
        {
            return InputString;
        }
        retstr = AppendChars( (char)0, Math.max(_pageWidth, InputString.length()), retstr);

        PartType LastType = PartType.Others;

        Parts = new ArrayList<>();

        for (int i = 0; i < InputString.length(); i++)
        {
            Part part = new Part();
            part.strPart = new StringBuilder(InputString.length());
            part.strPart = AppendChars( (char)0, InputString.length(),  part.strPart);
            // Reset for every run, so here Others characters join only a run that began with
            // English text.
            LastType = PartType.Others;
            part.type = GetPartType(InputString.charAt(i));
            int pos = 0;
            // Unlike GetArabicString, a space never joins an English run here.
            while(i < InputString.length() && (part.type == GetPartType(InputString.charAt(i))
                    || (GetPartType(InputString.charAt(i)) == PartType.Others && LastType == PartType.English && InputString.charAt(i) != ' ')))
            {
                part.strPart.setCharAt(pos++, InputString.charAt(i++));
                if (part.type == PartType.Others && LastType == PartType.English)
                {
                    LastType = PartType.English;
                }
                else
                {
                    LastType = part.type;
                }
            }
            i--;

            Parts.add(part.clone());
        }
        // fill retstring from right to left
        if (Currentlanguage == true)
        {
            FillRetString(Parts);
            // Spaces are masked as '@' so trim strips only the NUL padding, then restored.
            InputString = String.valueOf(retstr).replace(' ', '@').replace( (char) 0, ' ').trim().replace('@',' ');
        }
        retstr.delete(0, retstr.length()); 
        return InputString;
    }

    private PartType GetPartType(char ch)
    {
        // Any code above 128 counts as Arabic, accented Latin letters included; letters count as
        // English only while both mix flags are off.
        if(ch > 128)
        {
            return PartType.Arabic;
        }
        else if (CheckEnglishLetter(ch) == true && !AllowEnglishMixPrinting && !AllowArabicMixPrinting)
        {
            return PartType.English;
        }

        return PartType.Others;

    }

    private void FillRetString(ArrayList<Part> Parts)
    {
        // Writing starts at the last cell and moves left, so the first run ends up rightmost.
        int index = retstr.length() - 1;
        PartType showtype = PartType.Others;
        for (Part part : Parts)
        {
            if (part.type == PartType.Arabic)
            {
                // Trimming drops the NUL tail of the run's buffer, and any spaces at its ends.
                String str = part.strPart.toString().replace( '\0', ' ').trim();

                str = arabic.getArabicString(str, false);

                // Reversing then writing leftward cancel out: mapped "abc" becomes "cba", written
                // c, b, a leftward, which reads "abc"; only the order of runs is mirrored.
                str = Reverse(str);

                for (int i = 0; i < str.length(); i++)
                {
                    retstr.setCharAt(index--, str.charAt(i));
                }
            }
            else if(part.type == PartType.English)
            {
                String str = part.strPart.toString().replace('\0', ' ').trim();
                // Writing from the last character leftward keeps the run's own order.
                for (int i = str.length() - 1; i >= 0; i--)
                {
                    retstr.setCharAt(index--, str.charAt(i));
                }
            }
            else if (part.type == PartType.Others)
            {
                // Spaces and form feeds (char 12) are masked so trim strips only the NUL padding.
                String str = part.strPart.toString().replace('@', '~').replace(' ', '@').replace((char) 12, '^').replace((char) 0, ' ').trim().replace('@', ' ').replace('^', (char) 12).replace('~', '@');
                if(AllowEnglishMixPrinting == false)
                {
                    if (str.length() > 2)
                    {
                        // For "12 34", FixNumber gives "21 43", which written leftward reads "34
                        // 12": each number keeps its digits while the numbers' order is mirrored.
                        str = FixNumber(str);
                    }

                    for(int i = 0; i < str.length(); i++)
                    {
                        retstr.setCharAt(index--, str.charAt(i));
                    }
                }
                else
                {
                    // With English mix on, Others runs keep their order like English runs.
                    for (int i = str.length() - 1; i >= 0; i--)
                    {
                        retstr.setCharAt(index--, str.charAt(i));
                    }
                }
            }
            
            showtype = part.type;
            
        }
        // Cells left of the text become spaces; the cell at index itself stays NUL and turns into
        // a space in the caller's replace.
        while(index > 0)
        {
            retstr.setCharAt(--index, ' ');
        }
    }

    /**
     * Reverses each space-separated token in place and keeps every space where it was, e.g. "12
     * 34" becomes "21 43".
     */
    private String FixNumber(String str)
    {
      String str2 = "", tmp = "";
      int i = 0;
      for(i = 0; i < str.length(); i++)
      {
          if(str.charAt(i) != ' ')
          {
              tmp = "";
              while(i < (str.length() - 1) && str.charAt(i) != ' ')
              {
                  tmp += str.charAt(i);
                  i++;
              }
              // The inner loop stops at a space or at the last character; a last non-space
              // character is added before reversing, a space after.
              if (str.charAt(i) != ' ')
              {
                  tmp += str.charAt(i);
                  tmp = Reverse(tmp);
              }
              else
              {
                  tmp = Reverse(tmp);
                  tmp += str.charAt(i);
              }
              str2 += tmp;
          }
          else
          {
              str2 += ' ';
          }
      }
      return str2;
    }

    public final String Reverse(String str)
    {
        char[] charArry = str.toCharArray();
        int counter = 0;
        char[] c = new char[charArry.length];
        for (int i = charArry.length - 1; i >= 0; i--)
        {
            c[i] = charArry[counter++];
        }
        return  new String(c);
    }
    /**
     * Also passes the flag on to the mapping object.
     */
    public final void SetCurrentLanguage(boolean ch)
    {
        Currentlanguage = ch;
        arabic.SetCurrentLanguage(ch);
    }
    
    private boolean ContainsEnglishLetters(String str)
    {
        try
        {
            char[] chars = str.toCharArray();
            for (char s : chars)
            {
                if (CheckEnglishLetter(s))
                {
                    return true;
                }
            }
            return false;
        }
        catch (RuntimeException E)
        {
            return false;
        }

    }

    /**
     * Accepts any character Character.isLetter accepts, not only ASCII letters.
     */
    private boolean CheckEnglishLetter(char ch)
    {
        try
        {
            if (Character.isLetter(ch))
            {
                return true;
            }
        
        }
        catch (RuntimeException E)
        {
            return false;
        }
        return false;

    }

    /**
     * Appends count copies of ch and returns the same builder.
     */
    private StringBuilder AppendChars( char ch, int count, StringBuilder sb)
    {
        for(int k = 0; k < count; k++)
        {
            sb.append(ch);
        }
        return sb;
    }
    private static enum PartType{

        English,
        Arabic,
        Others   ;
        
        public int getValue(){
            return this.ordinal();
        }
        public static PartType forValue(int value){
            // Throws ArrayIndexOutOfBoundsException for a value outside 0 to 2.
            return values()[value];
        }               
    }

    private static final class Part{
        public StringBuilder strPart;
        public PartType type = PartType.values()[0];// Setting initial value as English
        @Override
        public Part clone()
        {
            Part item = new Part();
            // Copies the reference, so the clone shares its builder with this Part.
            item.strPart = strPart;
            item.type = type;
            return item;            
        }
    }
}
