package spx.av.svr;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import spx.net.RemoteServer;

/**
 * The program's main panel: the server panel on the left, the stream tabs beside it and the
 * messages area below them.
 */
public class MainPanel extends JPanel
{
    public MainPanel()
    {
        initComponents();
    }

    /**
     * The server panel gets this panel first, so its sub-panels can write messages as soon as the
     * server link is set.
     */
    public void setup(RemoteServer rm)
    {
        svrPanel.setMainPanel(this);
        svrPanel.setup(rm);
        streamsPanel.setup(rm);
        svrPanel.installConnectHandler(new SvrPanel.ConnectHandler()
        {
            @Override
            public void connect()
            {
                streamsPanel.connect(svrPanel.getConnectedPlatform());
            }

            @Override
            public void disconnect()
            {
                streamsPanel.disconnect();
            }
        });
    }

    /**
     * Adds a line to the messages area. Safe from any thread: off the event thread the line is
     * added there later, in call order.
     */
    public void outputMessage(final String message)
    {
        if (EventQueue.isDispatchThread())
        {
            messagesArea.append(message + "\n");
            messagesArea.setCaretPosition(messagesArea.getDocument().getLength());
        }
        else
        {
            EventQueue.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    outputMessage(message);
                }
            });
        }
    }

    public void clearMessages()
    {
        messagesArea.setText("");
    }

    public void setPriorityScheme(int priorityScheme)
    {
        // The streams panel keeps it for the tabs of later connects.
        streamsPanel.setPriorityScheme(priorityScheme);
    }

    private void initComponents()
    {
        svrPanel = new SvrPanel();
        streamsPanel = new StreamsPanel();
        messagesScrollPane = new JScrollPane();
        messagesArea = new JTextArea();

        setFont(new Font("Segoe UI", Font.PLAIN, 11));
        setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(svrPanel, gridBagConstraints);

        messagesArea.setEditable(false);
        messagesArea.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        messagesArea.setLineWrap(true);
        messagesArea.setWrapStyleWord(true);
        messagesScrollPane.setBorder(BorderFactory.createTitledBorder(null, "Messages", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11)));
        messagesScrollPane.setPreferredSize(new Dimension(400, 150));
        messagesScrollPane.setViewportView(messagesArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        add(messagesScrollPane, gridBagConstraints);

        // The stream tabs sit above the messages and keep their own height.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        add(streamsPanel, gridBagConstraints);
    }

    private JTextArea messagesArea;
    private JScrollPane messagesScrollPane;
    private StreamsPanel streamsPanel;
    private SvrPanel svrPanel;
}
