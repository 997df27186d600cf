/*
 * Prints the bytes of a key file as one Java statement that adds an int array to revokedKeys,
 * ready to paste into source.
 */
package de.alvivik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class KeyRevoker {

    public static void main(String[] args) {
        // Exactly one argument, an existing file, is required; otherwise a usage line is printed
        // and the program exits with 1.
        if (args.length != 1 || !new File(args[0]).exists()) {
            System.err.println("KeyRevoker keyFile");
            System.exit(1);
        }
        
        try {
            FileInputStream fis = new FileInputStream(args[0]);
            boolean first = true;
            System.out.print("revokedKeys.add(new int[] { ");
            // Reads one byte at a time until -1; each byte becomes 0x plus two upper-case hex
            // digits, so 10 prints as 0x0A, with commas only between values.
            int r = fis.read();
            while(r != -1) {
                if (!first) {
                    System.out.print(", ");
                } else {
                    first = false;
                }
                System.out.print("0x");
                if (r < 16) {
                    System.out.print("0");
                }
                System.out.print(Integer.toHexString(r).toUpperCase());
                
                r = fis.read();
            }
            
            System.out.print("});");
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
