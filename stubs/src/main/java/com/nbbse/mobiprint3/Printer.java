package com.nbbse.mobiprint3;

/**
 * Stands in for the terminal's built-in printer (its device SDK, which no registry serves). It
 * prints nothing: the text of every block sent with printFormattedText and the end lines are
 * kept in printed, where a test or a run can read them; bitmaps are dropped. The status is always
 * 1, "OK".
 */
public class Printer {

    private static Printer instance;

    public final StringBuilder printed = new StringBuilder();

    private final StringBuilder block = new StringBuilder();

    public static synchronized Printer getInstance() {
        if (instance == null) {
            instance = new Printer();
        }
        return instance;
    }

    public void printFormattedTextPrepare() {
        block.setLength(0);
    }

    /**
     * size and bold are the real printer's font choices; the stand-in keeps only the text.
     */
    public void addString(String text, int size, boolean bold) {
        block.append(text);
    }

    public void printFormattedText() {
        printed.append(block);
        block.setLength(0);
    }

    public void printEndLine() {
        printed.append('\n');
    }

    public void printBitmap(String path) {
    }

    public int getPrinterStatus() {
        return 1;
    }
}
