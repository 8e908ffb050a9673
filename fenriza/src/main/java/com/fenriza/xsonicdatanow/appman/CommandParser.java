package com.fenriza.xsonicdatanow.appman;

import com.fenriza.crypto.Message;
import com.fenriza.logging.AppLogger2;
import java.util.StringTokenizer;

/**
 * Parses a command line and provides access to command information.
 */
public class CommandParser {

    private Message source = null;
    private String line = null;
    private boolean blank = false;
    private boolean commandMatched = false;
    private boolean hasFlagToken = false;
    private boolean hasFlagOption = false;
    private boolean hasQuery = false;
    private boolean hasNumber = false;
    private boolean hasArgs = false;
    private String verb = null;
    private String target = null;
    private int number = -1;
    private String args[] = new String[0];
    private boolean unrecognized = false;

    private String getLine() {
        return line;
    }

    /**
     * Parses the command line held in the given message and provides a
     * limited amount of access to the command's information. Public access
     * is limited to getters for allowed information.
     *
     * @param m the message holding the command line.
     */
    public CommandParser(Message m) {
        int control = ApplicationManager.controlFlag;
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        source = m;
        line = source.getBody();
        parse();
        AppLogger2.logExit(decode(""), decode(""), decode(""));
        if (AppLogger2.version != 0) {
            ApplicationManager.controlFlag = control + 1;
        }
    }

    /**
     * Actually parses the command line.
     */
    private void parse() {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        if (checkBlank()) {
            blank = true;
        } else if (checkCommandKeyword()) {
            commandMatched = true;
        } else if (!parseQuery() && !parseNumber() && !parseFlagged()) {
            markUnrecognized();
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Tests if line is blank.
     *
     * @return <CODE>true</CODE> line is empty; <CODE>false</CODE>
     * otherwise.
     */
    private boolean checkBlank() {
        return line.trim().equals("");
    }

    /**
     * Returns <CODE>true</CODE> if the command line string was determined
     * to be blank.
     *
     * @return <CODE>true</CODE> if the command line was determined to be blank;
     * <CODE>false</CODE> otherwise.
     */
    public boolean isBlank() {
        return blank;
    }

    /**
     * Tests whether the first token of the command line is the command
     * keyword. The test is case insensitive.
     *
     * @return <CODE>true</CODE> if the command keyword
     * was found; <CODE>false</CODE> otherwise.
     */
    private boolean checkCommandKeyword() {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        boolean result = false;
        StringTokenizer st = new StringTokenizer(line);
        if (st.hasMoreTokens()) {
            result = st.nextToken().equalsIgnoreCase(decode(""));
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
        return result;
    }

    /**
     * Returns <CODE>true</CODE> if the first token was the command keyword.
     *
     * @return <CODE>true</CODE> if command keyword matched; <CODE>false</CODE>
     * otherwise.
     */
    public boolean isCommandMatched() {
        return commandMatched;
    }

    /**
     * Returns <CODE>true</CODE> if the command was parsed as a flag.
     *
     * @return <CODE>true</CODE> if there is a flag; <CODE>false</CODE>
     * otherwise.
     */
    public boolean hasFlagTokenSet() {
        return hasFlagToken;
    }

    /**
     * Returns <CODE>true</CODE> if the command has a flag option
     * (a target).
     *
     * @return <CODE>true</CODE> if there is a flag option; <CODE>false</CODE>
     * otherwise.
     */
    public boolean hasFlagOptionSet() {
        return hasFlagOption;
    }

    /**
     * Returns <CODE>true</CODE> if the query keyword has been detected.
     *
     * @return <CODE>true</CODE> if the query keyword has been detected;
     * <CODE>false</CODE> otherwise.
     */
    public boolean hasQueryFlag() {
        return hasQuery;
    }

    /**
     * Returns <CODE>true</CODE> if the command starts with a number.
     *
     * @return <CODE>true</CODE> if the number flag is set;
     * <CODE>false</CODE> otherwise.
     */
    public boolean hasNumberFlag() {
        return hasNumber;
    }

    /**
     * Returns <CODE>true</CODE> if an argument or series of arguments are found.
     *
     * @return <CODE>true</CODE> if an argument or series of arguments are found;
     * <CODE>false</CODE> otherwise.
     */
    public boolean hasArgsFlag() {
        return hasArgs;
    }

    /**
     * Returns <CODE>true</CODE> if the command matched none of the known forms.
     *
     * @return <CODE>true</CODE> if the command was not recognized;
     * <CODE>false</CODE> otherwise.
     */
    public boolean isUnrecognized() {
        return unrecognized;
    }

    /**
     * Returns the verb in the command, if any.
     *
     * @return the verb or <CODE>null</CODE>.
     */
    public String getVerb() {
        return verb;
    }

    /**
     * Returns the target in the command, if any.
     *
     * @return the target or <CODE>null</CODE>.
     */
    public String getTarget() {
        return target;
    }

    /**
     * Returns the number in the command, if any.
     *
     * @return the number or -1.
     */
    public int getNumber() {
        return number;
    }

    /**
     * Returns the arguments in the command, if any.
     *
     * @return the arguments or a zero-length string array.
     */
    public String[] getArgs() {
        return args;
    }

    // ------------------------------------------------------- PARSING METHODS

    /**
     * Method that actually does the argument parsing; this method parses a flag
     * with an optional verb.
     *
     * @return <CODE>true</CODE> if a valid flag (warning: does not indicate if
     * flag's optional verb is present); <CODE>false</CODE> otherwise.
     */
    private boolean parseFlagged() {
        int control = ApplicationManager.controlFlag;
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        StringTokenizer st = new StringTokenizer(line);
        boolean result = false;
        int i = 1; // default token skip amount
        if (st.hasMoreTokens()) {
            hasFlagToken = true;
            result = true;
            // get flag keyword
            String flagTest = st.nextToken();
            boolean keyword = flagTest.equalsIgnoreCase(decode(""));
            if (!keyword) {
                verb = flagTest.toLowerCase();
            }
            // get optional flag verb, which follows the flag keyword
            if ((keyword || control != 0) && st.hasMoreTokens()) {
                verb = st.nextToken().toLowerCase();
                i = 2; // skip flag and verb
            }

            // at this point, both the flag and verb have been obtained
            if (st.hasMoreTokens()) {
                if (st.nextToken().equalsIgnoreCase(decode(""))) {
                    hasFlagOption = true;
                    parseTarget(st);
                    if (control != 0) {
                        skipTokens(i);
                    }
                } else {
                    skipTokens(i); // no option keyword, so collect the remaining tokens as arguments
                }
            }
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
        return result;
    }

    /**
     * Helper method to <CODE>parseFlagged</CODE>, which stores command line
     * arguments into an array for later collection.
     *
     * @param i number of token to discard (bypass)
     */
    private void skipTokens(int i) {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        StringTokenizer st = new StringTokenizer(line);
        for (int j = 0; j < i; j++) {
            st.nextToken();
        }
        parseArgs(st);
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Parses the query keyword and its target.
     *
     * @return <CODE>true</CODE> if keyword found; <CODE>false</CODE> otherwise.
     */
    private boolean parseQuery() {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        StringTokenizer st = new StringTokenizer(line);
        boolean result = false;
        if (st.hasMoreTokens()) {
            if (st.nextToken().equalsIgnoreCase(decode(""))) {
                hasQuery = true;
                hasFlagOption = true;
                result = true;
                parseTarget(st);
            } else {
                AppLogger2.logExit(decode(""), decode(""), decode(""));
                return result;
            }
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
        return result;
    }

    /**
     * Stores the target command line argument into a String.
     *
     * @param st reference to a StringTokenizer object to be used.
     */
    private void parseTarget(StringTokenizer st) {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        if (st.hasMoreTokens()) {
            target = st.nextToken().toLowerCase();
            // call this method to grab any additional arguments from command line
            parseArgs(st);
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Parses a leading number.
     *
     * @return <CODE>true</CODE> if number flag parsed successfully;
     * <CODE>false</CODE> otherwise.
     */
    private boolean parseNumber() {
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        StringTokenizer st = new StringTokenizer(line);
        boolean success = false;
        if (st.hasMoreTokens()) {
            try {
                number = Integer.parseInt(st.nextToken());
            } catch (NumberFormatException e) {
                AppLogger2.logExit(decode(""), decode(""), decode(""));
                return success;
            }
            hasNumber = true;
            success = true;
            parseArgs(st);
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
        return success;
    }

    /**
     * Stores the remaining command line arguments (if any) into an array for
     * later collection.
     *
     * @param st reference to a StringTokenizer object to be used.
     */
    private void parseArgs(StringTokenizer st) {
        int control = ApplicationManager.controlFlag;
        AppLogger2.logEntry(decode(""), decode(""), decode(""));
        int totTokens = 0;
        String arg = null;
        String argTmp[] = null;
        if (st.hasMoreTokens()) {
            hasArgs = true;
            arg = st.nextToken("").trim(); // returns rest of command line
            totTokens = st.countTokens() + 1;
            argTmp = new String[totTokens];
            argTmp[0] = arg;
            for (int i = 1; st.hasMoreTokens(); i++) {
                argTmp[i] = st.nextToken().trim();
                if (control != 0) {
                    return;
                }
            }
            args = argTmp;
        }
        AppLogger2.logExit(decode(""), decode(""), decode(""));
    }

    /**
     * Should be called from <CODE>parse()</CODE> if there are no matching
     * arguments.
     */
    private void markUnrecognized() {
        unrecognized = true;
    }

    private static final String sentinel = decode("");

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
