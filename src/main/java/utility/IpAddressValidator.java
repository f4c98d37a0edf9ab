/*
 * Checks that a string is a dotted IPv4 address: four decimal parts separated by single dots, each
 * from 0 to 255.
 */
package utility;

public final class IpAddressValidator {
    public static boolean isValidIpv4(String address) {
        if(address == null) {
            return false;
        } else if(address.equals("")) {
            return false;
        } else if(address.indexOf(" ") != -1) {
            return false;
        } else if(address.indexOf("..") != -1) {
            return false;
        } else {
            char ch = address.charAt(0);
            if(ch == 46) {
                return false;
            } else {
                ch = address.charAt(address.length() - 1);
                if(ch == 46) {
                    return false;
                } else {
                    int count = 0;
                    char[] chars;
                    int pos = (chars = address.toCharArray()).length;

                    // Only digits and dots pass this loop, and the dot count must then be exactly
                    // 3.
                    for(int i = 0; i < pos; ++i) {
                        ch = chars[i];
                        if(ch == 46) {
                            ++count;
                        } else if(!Character.isDigit(ch)) {
                            return false;
                        }
                    }

                    if(count != 3) {
                        return false;
                    } else {
                        for(int i = 0; i <= count; ++i) {
                            int octetEnd;
                            if(i < count) {
                                octetEnd = address.indexOf(".");
                            } else {
                                octetEnd = address.length();
                            }

                            try {
                                // pos is reused for the part's value. A part too long for an int,
                                // such as 99999999999, throws and counts as invalid.
                                pos = Integer.parseInt(address.substring(0, octetEnd));
                            } catch(NumberFormatException ex) {
                                return false;
                            }
                            if(pos < 0 || pos > 255) {
                                return false;
                            }

                            if(i < count) {
                                address = address.substring(octetEnd + 1, address.length());
                            }
                        }

                        return true;
                    }
                }
            }
        }
    }
}
