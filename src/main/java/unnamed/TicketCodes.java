package unnamed;

import java.util.Vector;

public class TicketCodes {
  
  /**
   * Sixteen symbols, so any index from 0 to 15 (a mod 16 result or a nibble) maps to one code
   * letter.
   */
  public static final Vector alphabet = new Vector();; // "adgjmptwbehknqux"
  
  static {
    String ab = "adgjmptwbehknqux";
    for(int i = 0; i < ab.length(); i++)
      alphabet.addElement(new Character(ab.charAt(i)));
  }
  
  /**
   * Translates a six-character string to lower case alpha codes.
   */
  public static char [] encodeChars(String se) throws Exception {
    // Only exactly six characters are accepted; any other length throws.
    if(se.length() != 6) throw new Exception("incorrect length");
    
    char [] ce = se.toCharArray();
    // Each character is shifted by 7 times its position, mod 16. For example, 'a' (97) at position
    // 1 gives (97+7)%16 = 8, which is 'b'.
    for(int i = 0; i < 6; i ++)
      ce[i] = alphabetChar( ((int)ce[i]+(i*7)) % 16);
    return ce;
  }
  
  /**
   * 
   * start with -1 and deduct each char value.  if this post value is <0, invert
   * then temper 
   */
  public static char [] checksumChars(String s) {
    int cv = -1;
    /* count */
    for(int i = 0; i < s.length(); i++)
      cv -= s.charAt(i);
    // Starting at -1 makes an empty string give 1 rather than 0.
    if(cv < 0) cv = -cv;
    /* temper: replace 0, scale up by 15 until above 15, then keep the low byte */
    for(int p = 0; p >= 0;)
      switch(p) { 
    case 0: if(cv != 0 ) { p = 1; } 
            else { p = 1;    cv = 123; }
            break;
    // Small values are scaled by 15 until above 15. For example, 3 becomes 45, and 45 % 256 gives
    // the letters at 13 and 2.
    case 1: if(cv <= 15) { cv = cv * 15; }
            else { p = 2;     cv = cv % 256; }
            break;        
    case 2:
            // The low nibble comes first, then the high nibble.
            return new char [] { alphabetChar(cv & 0xf), alphabetChar((cv & 0xff) >>> 4)};  
    }
    return null;
  }
  
  public static int sumChars(String s) {
    int cv = 0;
    /* count */
    for(int i = 0; i < s.length(); i++)
      cv += s.charAt(i);
    return cv;
  }
  
  public static char alphabetChar(int i) {
    return ((Character)alphabet.elementAt(i)).charValue();
  }
  
  /**
   * return the given number of significant digits
   */  
  public static int truncateDigits(int i2, int digits) {
    int i = i2;
    // The sign is dropped, and low digits are cut until at most the given number of digits remain.
    // For example, 1234567 with 6 digits gives 123456.
    if(i < 0) i = -i;
    int limit = 1;
    for(int d = 0; d < digits; d++)
      limit *= 10;
    int least = limit/10;
    
    while(i >= limit) i = i/10;
    for(int p = 0; p >= 0;)
      switch(p) { 
    case 0: if(i != 0 ) {p = 1; }
            else { p = 1; i = 987654; }
            break;
    // Short values are scaled up by 9. For example, 5 with 3 digits gives 45, then 405.
    case 1: if(i < least) { i = i*9;}
            else { p = 2; }
            break;        
    case 2:
            return i;
    }
    /* keeps the compiler happy */
    return i;
  }
  
  public static int hashString(String s) {
    int out = 0;
    for(int i = 0; i < s.length(); i++)
      out = (out + s.charAt(i)) << 1;
    return out;
  }
  
  /**
   * A code for the combination of the time and the number
   */
  public static int generateCode(int time, String num) {
    // hash to something manageable
    int h = hashString(num);
    int out;
    try {
      // A negative hash can make this factor zero or negative; any exception goes to the fallback
      // below.
      int factor = 1+h%10000;
      StringBuffer sb = new StringBuffer(Integer.toString(
          truncateDigits(h + time % factor, 6)));
      StringBuffer ic = new StringBuffer(Integer.toString(time / factor));
      // reverse and insert two digits of the quotient
      sb.reverse();
      // The quotient needs at least two digits, and the reversed text at least five; otherwise the
      // exception uses the fallback.
      sb.insert(1,ic.charAt(0));
      sb.insert(6,ic.charAt(1));
      out = Integer.parseInt(sb.toString());
    }
    catch (Exception e) {
      System.out.println("Warning - hash failed  for "+time+" "+h+", "+e);
      out = h + time;
    }
    return truncateDigits(out,8);
  }
}
