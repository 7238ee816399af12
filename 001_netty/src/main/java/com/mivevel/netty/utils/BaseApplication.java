/*
 * Blocks the calling thread reading console lines and ends the process when a line is exactly
 * "exit".
 */
package com.mivevel.netty.utils;

import java.util.Scanner;

public class BaseApplication {

    public static  void ControllerHandler( ) {
        Scanner scanner = new Scanner(System.in);
        while (true) {
            // Throws once standard input closes, since Scanner has no line left.
            String text = scanner.nextLine();
            if (text.equals("exit")) {
                System.out.println("system exit....");
                System.exit(0);
            }
        }
    }
}
