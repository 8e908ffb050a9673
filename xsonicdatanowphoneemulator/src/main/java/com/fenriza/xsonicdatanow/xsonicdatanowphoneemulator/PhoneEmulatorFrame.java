package com.fenriza.xsonicdatanow.xsonicdatanowphoneemulator;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jwinregistry.jWinregistry;

/**
 * PhoneEmulatorFrame - Main frame class for the XSonic phone emulator.
 * Builds and manages the UI (keypad, message area and control buttons),
 * reads its settings from the Windows registry and exchanges messages
 * through a database.
 */
public class PhoneEmulatorFrame extends JFrame {

    // Local machine's IP address
    private static String hostAddress = "";

    // Swing components for the phone interface
    private JLabel backgroundLabel;
    private static JTextArea messageArea;
    private static JTextArea charCounter;
    private static JTextArea statusArea;
    private JButton clearButton;
    private JButton sendButton;
    private JButton infoButton;

    private JButton keyOneButton;
    private JButton keyTwoButton;
    private JButton keyThreeButton;

    // Background image
    private ImageIcon backgroundIcon = new ImageIcon(decryptString(""));

    private Container contentPane;

    // Values read from the registry and the database statement
    private static String dbHost;
    private static String registryValue;
    private static String lastMessage;
    private static Statement statement;

    // State flags for the send / browse cycle
    private static boolean sendEnabled = true;
    private static boolean hasSaved = false;
    private static boolean restorePending = false;
    private static boolean browsingHistory = false;

    // History browsing state
    private static Vector history = new Vector();
    private static Font textFont = new Font(decryptString(""), Font.PLAIN, 12);
    private static int historyCount = 0;
    private int historyIndex = 1;
    private Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
    private static JScrollBar scrollBar;
    private JScrollPane scrollPane;
    
    // Windows registry access
    private static jWinregistry registry = null;

    private static final String placeholderText = decryptString("");

    private static final String unusedText = "";

    JPopupMenu popupMenu = new JPopupMenu();

    public static int sharedValue;

    // ------------------------------------------------------------
    // Initialize registry and get local IP address.
    // If the registry is not available, show an error and exit.
    // ------------------------------------------------------------
    static {
        try {
            registry = new jWinregistry();
        } catch (Throwable ex) {
            System.out.println(decryptString(""));
            JOptionPane.showMessageDialog(null,
                    decryptString(""),
                    decryptString(""),
                    JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        try {
            hostAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException ignored) {
        }
    }

    public PhoneEmulatorFrame() {
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            this.loadRegistryConfig();
            this.connectDatabase();
            this.initComponents();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the entire UI. Sets up the frame, background image,
     * and adds all the interactive components on top.
     */
    private void initComponents() throws Exception {

        this.setIconImage(Toolkit.getDefaultToolkit().createImage(
                decryptString("")));
        this.backgroundLabel = new JLabel(this.backgroundIcon);
        this.setContentPane(this.backgroundLabel);
        this.setCursor(this.cursor);
        this.contentPane = this.getContentPane();
        this.contentPane.setLayout(null);

        // Build each section of the phone UI
        this.buildInfoButton();
        this.buildMessageArea();
        this.buildHistoryButtons();
        this.buildCharCounter();
        this.buildStatusArea();
        this.buildSendClearButtons();
        this.buildKeypad();

        this.addComponentListener(new ShownFocusAdapter());
        this.setResizable(false);
        this.setSize(new Dimension(200, 500));
        this.setTitle(decryptString(""));
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        // If the user closes the window, exit the application
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            System.exit(0);
        }
    }


    /**
     * Reads the database host and a second setting from the Windows registry;
     * exits if either is missing or the second one has an unexpected value.
     */
    private void loadRegistryConfig() throws EmulatorException {
        dbHost = registry.GetLocalMachineStringValue(
                decryptString(""),
                decryptString(""),
                "", 250.0);
        registryValue = registry.GetLocalMachineStringValue(
                decryptString(""),
                decryptString(""),
                "", 250.0);

        if (dbHost.equals("")
                || registryValue.equals("")) {
            JOptionPane.showMessageDialog(null,
                    decryptString(""),
                    decryptString(""),
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        if (!(registryValue.equalsIgnoreCase(decryptString(""))
                || registryValue.equalsIgnoreCase(decryptString(""))
                || registryValue.equalsIgnoreCase(decryptString("")))) {

            JOptionPane.showMessageDialog(null,
                    decryptString(""),
                    decryptString(""),
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    /**
     * Connects to the database, then runs the start-up update for this host's address.
     * If connection fails, exit the application.
     */
    public void connectDatabase() {
        try {
            Class.forName(decryptString(""));
            statement = DriverManager.getConnection(
                    decryptString("")
                            .concat(String.valueOf(dbHost)),
                    decryptString(""),
                    decryptString("")
            ).createStatement();
        } catch (ClassNotFoundException ex) {
            JOptionPane.showMessageDialog(null,
                    decryptString("")
                            .concat(String.valueOf(ex.getMessage())),
                    decryptString(""),
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(null,
                    decryptString("")
                            .concat(String.valueOf(ex.getMessage())),
                    decryptString(""),
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        // Start-up update keyed by this host's address; failures are ignored
        try {
            String newRow = new StringBuffer(
                    decryptString(""))
                    .append(hostAddress)
                    .append("").toString();
            statement.executeUpdate(newRow);
        } catch (SQLException ignored) {
        }
    }

    /**
     * Creates the message display area: a scrollable JTextArea
     * with custom styling and a document created with length 160.
     */
    private void buildMessageArea() {
        messageArea = new JTextArea(6, 15);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setSelectedTextColor(Color.white);
        messageArea.setSelectionColor(Color.black);
        messageArea.setCaretColor(Color.blue);
        messageArea.setBounds(33, 78, 127, 143);
        messageArea.setFont(textFont);
        messageArea.setBackground(new Color(157, 181, 157));
        messageArea.setCaretColor(Color.yellow);
        messageArea.setDocument(new LimitedDocument(160));
        messageArea.addKeyListener(new KeyboardListener());
        this.scrollPane = new JScrollPane(messageArea,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.scrollPane.setBounds(33, 78, 127, 143);
        this.scrollPane.setBackground(new Color(157, 181, 157));
        this.scrollPane.setBorder(BorderFactory.createLineBorder(Color.black));
        this.contentPane.add(this.scrollPane);
    }

    /**
     * Adds the message area's vertical scroll bar and the up/down arrow buttons.
     */
    private void buildHistoryButtons() {
        scrollBar = this.scrollPane.getVerticalScrollBar();
        this.contentPane.add(scrollBar);

        // Down arrow button
        JButton historyDownButton = new JButton(new ImageIcon(
                decryptString("")));
        historyDownButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        historyDownButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        historyDownButton.setFocusPainted(false);
        historyDownButton.setBorderPainted(false);
        historyDownButton.setContentAreaFilled(false);
        historyDownButton.setMargin(new Insets(0, 0, 0, 0));
        historyDownButton.setBounds(65, 263, 58, 21);
        historyDownButton.setMnemonic(KeyEvent.VK_DOWN);
        historyDownButton.addActionListener(new IncreaseValueListener());
        this.contentPane.add(historyDownButton);

        // Up arrow button
        JButton historyUpButton = new JButton(new ImageIcon(
                decryptString("")));
        historyUpButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        historyUpButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        historyUpButton.setFocusPainted(false);
        historyUpButton.setBorderPainted(false);
        historyUpButton.setContentAreaFilled(false);
        historyUpButton.setMargin(new Insets(0, 0, 0, 0));
        historyUpButton.setBounds(73, 240, 41, 20);
        historyUpButton.setMnemonic(KeyEvent.VK_UP);
        historyUpButton.addActionListener(new DecreaseValueListener());
        this.contentPane.add(historyUpButton);
    }

    /**
     * Adds the character counter that shows remaining characters.
     */
    private void buildCharCounter() {
        Font counterFont = new Font(
                decryptString(""),
                Font.BOLD, 12);
        charCounter = new JTextArea(
                decryptString(""));
        charCounter.setBounds(125, 64, 25, 20);
        charCounter.setEditable(false);
        charCounter.setOpaque(false);
        charCounter.setFont(counterFont);
        this.contentPane.add(charCounter);
    }

    /**
     * Adds the status text area below the message area.
     */
    private void buildStatusArea() {
        Font statusFont = new Font(
                decryptString(""),
                Font.BOLD, 12);
        statusArea = new JTextArea(
                decryptString(""));
        statusArea.setBounds(31, 220, 130, 15);
        statusArea.setEditable(false);
        statusArea.setOpaque(false);
        statusArea.setFont(statusFont);
        this.contentPane.add(statusArea);
    }

    /**
     * Adds the Send and Clear buttons with their actions and mnemonics.
     */
    private void buildSendClearButtons() {
        // Send button (right side)
        this.sendButton = new JButton(new ImageIcon(
                decryptString("")));
        this.sendButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        this.sendButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        this.sendButton.setFocusPainted(false);
        this.sendButton.setBorderPainted(false);
        this.sendButton.setContentAreaFilled(false);
        this.sendButton.setMargin(new Insets(0, 0, 0, 0));
        this.sendButton.setBounds(115, 237, 48, 25);
        this.sendButton.setMnemonic(KeyEvent.VK_S);
        this.sendButton.addActionListener(new PrimaryActionListener(this));
        this.contentPane.add(this.sendButton);

        // Clear button (left side)
        this.clearButton = new JButton(new ImageIcon(
                decryptString("")));
        this.clearButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        this.clearButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        this.clearButton.setFocusPainted(false);
        this.clearButton.setBorderPainted(false);
        this.clearButton.setContentAreaFilled(false);
        this.clearButton.setMargin(new Insets(0, 0, 0, 0));
        this.clearButton.setBounds(26, 237, 48, 25);
        this.clearButton.setMnemonic(KeyEvent.VK_C);
        this.clearButton.addActionListener(new SecondaryActionListener(this));
        this.contentPane.add(this.clearButton);
    }

    /**
     * Adds the small button with a tooltip in the top-right corner.
     */
    private void buildInfoButton() {
        this.infoButton = new JButton(new ImageIcon(
                decryptString("")));
        this.infoButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        this.infoButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        this.infoButton.setFocusPainted(false);
        this.infoButton.setBorderPainted(false);
        this.infoButton.setContentAreaFilled(false);
        this.infoButton.setMargin(new Insets(0, 0, 0, 0));
        this.infoButton.setBounds(130, 35, 25, 25);
        this.infoButton.setToolTipText(decryptString(""));
        this.infoButton.addActionListener(new ExitListener());
        this.contentPane.add(this.infoButton);
    }

    /**
     * Adds the 12 phone keypad buttons with their mouse listeners.
     */
    private void buildKeypad() {

        // Row 1: 1, 2, 3
        this.keyOneButton = new JButton(new ImageIcon(
                decryptString("")));
        this.keyOneButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        this.keyOneButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        this.keyOneButton.setFocusPainted(false);
        this.keyOneButton.setBorderPainted(false);
        this.keyOneButton.setContentAreaFilled(false);
        this.keyOneButton.setMargin(new Insets(0, 0, 0, 0));
        this.keyOneButton.setBounds(34, 313, 39, 30);
        this.keyOneButton.addMouseListener(new OneKeyListener());
        this.contentPane.add(this.keyOneButton);

        this.keyTwoButton = new JButton(new ImageIcon(
                decryptString("")));
        this.keyTwoButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        this.keyTwoButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        this.keyTwoButton.setFocusPainted(false);
        this.keyTwoButton.setBorderPainted(false);
        this.keyTwoButton.setContentAreaFilled(false);
        this.keyTwoButton.setMargin(new Insets(0, 0, 0, 0));
        this.keyTwoButton.setBounds(73, 323, 40, 20);
        this.keyTwoButton.addMouseListener(new TwoKeyListener());
        this.contentPane.add(this.keyTwoButton);

        this.keyThreeButton = new JButton(new ImageIcon(
                decryptString("")));
        this.keyThreeButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        this.keyThreeButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        this.keyThreeButton.setFocusPainted(false);
        this.keyThreeButton.setBorderPainted(false);
        this.keyThreeButton.setContentAreaFilled(false);
        this.keyThreeButton.setMargin(new Insets(0, 0, 0, 0));
        this.keyThreeButton.setBounds(113, 313, 40, 31);
        this.keyThreeButton.addMouseListener(new KeyThreeListener());
        this.contentPane.add(this.keyThreeButton);

        // Row 2: 4, 5, 6
        JButton keyFourButton = new JButton(new ImageIcon(
                decryptString("")));
        keyFourButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        keyFourButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        keyFourButton.setFocusPainted(false);
        keyFourButton.setBorderPainted(false);
        keyFourButton.setContentAreaFilled(false);
        keyFourButton.setMargin(new Insets(0, 0, 0, 0));
        keyFourButton.setBounds(34, 343, 39, 30);
        keyFourButton.addMouseListener(new KeyFourListener());
        this.contentPane.add(keyFourButton);

        JButton keyFiveButton = new JButton(new ImageIcon(
                decryptString("")));
        keyFiveButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        keyFiveButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        keyFiveButton.setFocusPainted(false);
        keyFiveButton.setBorderPainted(false);
        keyFiveButton.setContentAreaFilled(false);
        keyFiveButton.setMargin(new Insets(0, 0, 0, 0));
        keyFiveButton.setBounds(73, 353, 40, 21);
        keyFiveButton.addMouseListener(new KeyFiveListener());
        this.contentPane.add(keyFiveButton);

        JButton keySixButton = new JButton(new ImageIcon(
                decryptString("")));
        keySixButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        keySixButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        keySixButton.setFocusPainted(false);
        keySixButton.setBorderPainted(false);
        keySixButton.setContentAreaFilled(false);
        keySixButton.setMargin(new Insets(0, 0, 0, 0));
        keySixButton.setBounds(113, 344, 40, 31);
        keySixButton.addMouseListener(new KeySixListener());
        this.contentPane.add(keySixButton);

        // Row 3: 7, 8, 9
        JButton keySevenButton = new JButton(new ImageIcon(
                decryptString("")));
        keySevenButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        keySevenButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        keySevenButton.setFocusPainted(false);
        keySevenButton.setBorderPainted(false);
        keySevenButton.setContentAreaFilled(false);
        keySevenButton.setMargin(new Insets(0, 0, 0, 0));
        keySevenButton.setBounds(34, 374, 39, 30);
        keySevenButton.addMouseListener(new KeySevenListener());
        this.contentPane.add(keySevenButton);

        JButton keyEightButton = new JButton(new ImageIcon(
                decryptString("")));
        keyEightButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        keyEightButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        keyEightButton.setFocusPainted(false);
        keyEightButton.setBorderPainted(false);
        keyEightButton.setContentAreaFilled(false);
        keyEightButton.setMargin(new Insets(0, 0, 0, 0));
        keyEightButton.setBounds(73, 385, 40, 21);
        keyEightButton.addMouseListener(new KeyEightListener());
        this.contentPane.add(keyEightButton);

        JButton keyNineButton = new JButton(new ImageIcon(
                decryptString("")));
        keyNineButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        keyNineButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        keyNineButton.setFocusPainted(false);
        keyNineButton.setBorderPainted(false);
        keyNineButton.setContentAreaFilled(false);
        keyNineButton.setMargin(new Insets(0, 0, 0, 0));
        keyNineButton.setBounds(113, 375, 40, 31);
        keyNineButton.addMouseListener(new KeyNineListener());
        this.contentPane.add(keyNineButton);

        // Row 4: *, 0, #
        JButton starKeyButton = new JButton(new ImageIcon(
                decryptString("")));
        starKeyButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        starKeyButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        starKeyButton.setFocusPainted(false);
        starKeyButton.setBorderPainted(false);
        starKeyButton.setContentAreaFilled(false);
        starKeyButton.setMargin(new Insets(0, 0, 0, 0));
        starKeyButton.setBounds(34, 404, 40, 32);
        starKeyButton.addMouseListener(new StarKeyListener());
        this.contentPane.add(starKeyButton);

        JButton zeroKeyButton = new JButton(new ImageIcon(
                decryptString("")));
        zeroKeyButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        zeroKeyButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        zeroKeyButton.setFocusPainted(false);
        zeroKeyButton.setBorderPainted(false);
        zeroKeyButton.setContentAreaFilled(false);
        zeroKeyButton.setMargin(new Insets(0, 0, 0, 0));
        zeroKeyButton.setBounds(74, 416, 40, 21);
        zeroKeyButton.addMouseListener(new ZeroKeyListener());
        this.contentPane.add(zeroKeyButton);

        JButton hashKeyButton = new JButton(new ImageIcon(
                decryptString("")));
        hashKeyButton.setRolloverIcon(new ImageIcon(
                decryptString("")));
        hashKeyButton.setPressedIcon(new ImageIcon(
                decryptString("")));
        hashKeyButton.setFocusPainted(false);
        hashKeyButton.setBorderPainted(false);
        hashKeyButton.setContentAreaFilled(false);
        hashKeyButton.setMargin(new Insets(0, 0, 0, 0));
        hashKeyButton.setBounds(114, 406, 40, 31);
        hashKeyButton.addMouseListener(new HashKeyListener());
        this.contentPane.add(hashKeyButton);
    }

    // ------------------------------------------------------------
    // HELPER METHODS
    // ------------------------------------------------------------

    /**
     * Updates the character counter label.
     * Cuts off anything over 160 chars and shows how many are left.
     */
    public static void updateCharCounter() {
        // Get the current text from the message area
        String text = messageArea.getText();
        int length = text.length();

        // If within limits, show remaining char count
        if (length <= 160) {
            charCounter.setText(String.valueOf(160 - length)
                    .concat(""));
        } else {
            // Over 160 chars, trim it back to the limit
            messageArea.setText(text.substring(0, 160));
        }
    }

    /**
     * Joins the SQL pieces with a parameter marker between each two; single
     * quotes that enclosed a value are dropped, as the parameter holds it whole.
     */
    private static String withMarkers(String[] pieces) {
        StringBuffer sql = new StringBuffer(pieces[0]);
        for (int i = 1; i < pieces.length; i++) {
            String next = pieces[i];
            if (sql.length() > 0 && sql.charAt(sql.length() - 1) == '\'' && next.startsWith("'")) {
                sql.setLength(sql.length() - 1);
                next = next.substring(1);
            }
            sql.append('?').append(next);
        }
        return sql.toString();
    }

    /**
     * Removes the last character from the message area while sending is enabled.
     */
    private void deleteLastChar() {
        if (sendEnabled) {
            String text = messageArea.getText();
            int length = text.length();
            if (length > 0) {
                messageArea.setText(text.substring(0, length - 1));
                updateCharCounter();
            }
        }
    }

    /**
     * Send action. Handles three paths:
     * 1) If there's a message and sending is enabled, store it, lock input and start the send thread
     * 2) If restorePending is set, reset the input
     * 3) If browsing history, show the next loaded message
     */
    private void sendMessage() {
        boolean keyToggle = CallSequenceThread.keyToggle;

        // Path A: There's text in the message area and sending is enabled
        if (!messageArea.getText().trim().equals("") && sendEnabled) {
            // Keep the message so it can be put back later
            lastMessage = messageArea.getText();
            String saveQuery = withMarkers(new String[] {
                    decryptString(""),
                    decryptString(""),
                    decryptString("")});

            try {
                PreparedStatement save = statement.getConnection().prepareStatement(saveQuery);
                save.setString(1, hostAddress);
                save.setString(2, lastMessage);
                save.executeUpdate();
                save.close();
            } catch (SQLException ex) {
                // Not saved: keep the message and the input as they are
                JOptionPane.showMessageDialog(null,
                        decryptString("")
                                .concat(String.valueOf(ex.getMessage())),
                        decryptString(""),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Set up initial UI state for a new send cycle
            hasSaved = false;
            historyCount = 0;
            messageArea.setEditable(false);
            messageArea.setFont(new Font(
                    decryptString(""),
                    Font.BOLD, 18));
            messageArea.setText(decryptString(""));
            sendEnabled = false;
            statusArea.setText("");
            charCounter.setText("");

            // Run the rest of the send in a background thread
            new CallSequenceThread(3).start();

            if (!keyToggle) {
                return;
            }
        }

        // Path B: reset the input for a new message
        if (restorePending) {
            this.resetInput();
            restorePending = false;

            if (!keyToggle) {
                return;
            }
        }

        // Path C: browse through the loaded messages
        if (browsingHistory) {
            historyIndex++;

            // Last message reached: show it and leave browsing mode
            if (this.historyIndex == historyCount) {
                String originalMessage = (String) history.elementAt(this.historyIndex - 1);
                messageArea.setText(originalMessage);
                statusArea.setText(decryptString(""));
                charCounter.setText(String.valueOf(160 - originalMessage.length())
                        .concat(""));
                browsingHistory = false;
                restorePending = true;
                this.historyIndex = 1;

                if (!keyToggle) {
                    return;
                }
            }

            // Otherwise show the next loaded message
            String historicalMessage = (String) history.elementAt(this.historyIndex - 1);
            messageArea.setText(historicalMessage);
            charCounter.setText(String.valueOf(160 - historicalMessage.length())
                    .concat(""));
        }
    }

    // ------------------------------------------------------------
    // STATIC HELPER METHODS
    // ------------------------------------------------------------

    /**
     * Puts the last sent message back into the display area with the normal font.
     */
    public static void restoreLastMessage() {
        // Put the last message back in, set font, and update the char counter
        messageArea.setText(lastMessage);
        messageArea.setFont(textFont);
        updateCharCounter();
    }

    /**
     * Queries the database for messages for this host's address and
     * adds them all to the 'history' Vector.
     * Returns whether any message has been loaded.
     */
    public static boolean loadHistory() {
        try {
            // Query for the messages for this host's address
            ResultSet rs = statement.executeQuery(new StringBuffer(
                    decryptString(""))
                    .append(hostAddress)
                    .append(decryptString("")).toString());

            // Walk through results and store each message in the history vector
            while (rs.next()) {
                historyCount++;
                String saved = rs.getString(1);
                history.add(saved);
                hasSaved = true;
            }

            // If we found messages, run the follow-up update for this address
            if (hasSaved) {
                statement.executeUpdate(new StringBuffer(
                        decryptString(""))
                        .append(hostAddress)
                        .append("").toString());
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return hasSaved;
    }

    /**
     * Sets restorePending so pressing Send again resets the input,
     * and updates the display texts.
     */
    public static void clearInput() {
        restorePending = true;
        messageArea.setText(decryptString(""));
        charCounter.setText("");
        statusArea.setText(decryptString(""));
    }

    /**
     * Shows the number of loaded messages.
     */
    public static void showHistoryCount() {
        messageArea.setFont(new Font(
                decryptString(""),
                Font.BOLD, 18));
        charCounter.setText("");

        // Different text for exactly one message
        if (historyCount == 1) {
            messageArea.setText(new StringBuffer(
                    decryptString(""))
                    .append(historyCount)
                    .append(decryptString("")).toString());
        } else {
            messageArea.setText(new StringBuffer(
                    decryptString(""))
                    .append(historyCount)
                    .append(decryptString("")).toString());
        }

        // Start the background thread in mode 4
        new CallSequenceThread(4).start();
    }

    /**
     * Shows the first loaded message. If only one message exists,
     * it sets restorePending; otherwise it enters browsing mode.
     */
    public static void showPreviousMessage() {
        // Single message - show it directly and allow restore
        if (historyCount == 1) {
            messageArea.setFont(textFont);
            String onlyMessage = (String) history.elementAt(0);
            messageArea.setText(onlyMessage);
            charCounter.setText(String.valueOf(160 - onlyMessage.length())
                    .concat(""));
            statusArea.setText(decryptString(""));
            restorePending = true;
        } else {
            // Multiple messages - enter browsing mode
            browsingHistory = true;
            statusArea.setText(decryptString(""));
            messageArea.setFont(textFont);
            String firstMessage = (String) history.elementAt(0);
            messageArea.setText(firstMessage);
            charCounter.setText(String.valueOf(160 - firstMessage.length())
                    .concat(""));
        }
    }

    // Re-enables input and clears the loaded messages
    private void resetInput() {
        sendEnabled = true;
        history.removeAllElements();
        messageArea.setText("");
        messageArea.setEditable(true);
        charCounter.setText(decryptString(""));
        statusArea.setText(decryptString(""));
    }

    // ------------------------------------------------------------
    // ACCESSORS / TRIGGERS
    // ------------------------------------------------------------

    /** Runs the send action on the given frame */
    static void triggerSend(PhoneEmulatorFrame frame) {
        frame.sendMessage();
    }

    /** Runs the last-character delete on the given frame */
    static void triggerBackspace(PhoneEmulatorFrame frame) {
        frame.deleteLastChar();
    }

    static JScrollBar getScrollBar()  {return scrollBar;}
    static boolean isSendEnabled()    {return sendEnabled;}
    static JTextArea getMessageArea() {return messageArea;}

    /**
     * Simple string decryption using XOR cipher.
     * XORs every character with a rotating mask to decode string literals.
     */
    private static String decryptString(String input) {
        char[] charArray = input.toCharArray();
        int strLen = charArray.length;

        // Early exit for empty strings
        if (strLen <= 0) {
            return new String(charArray);
        }

        // XOR each char with a rotating mask value based on index
        for (int index = 0; index < strLen; index++) {
            int maskValue;
            switch (index % 5) {

                case 0:
                    maskValue = 'Z';
                    break;

                case 1:
                    maskValue = '\b';
                    break;

                case 2:
                    maskValue = 123;
                    break;

                case 3:
                    maskValue = '!';
                    break;

                default:
                    maskValue = 'P';
                    break;
            }
            // XOR this position with its mask value
            charArray[index] = (char) (charArray[index] ^ maskValue);
        }

        return new String(charArray);
    }
}
