package spx.av.svr;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import spx.utils.IPAddressFormatterFactory;
import spx.utils.NumberField;

/**
 * Shows and sets where a stream is sent on the network: the address and port of its stream
 * object, given by setStreamName (e.g. StreamEnc-1). Both are read back from the server after
 * each change.
 */
public class DistributionPanel extends StreamComponentPanel {

    private static final String ADDRESS_CMD = "AddressString";
    private static final String PORT_CMD = "Port";

    /**
     * The stream object, null until setStreamName; the child panels of a stream tab are set up
     * before they are given its name.
     */
    private String STREAM_OBJ = null;

    public DistributionPanel() {
        initComponents();
    }

    public void setStreamName(String streamName) {
        STREAM_OBJ = streamName;
        if (remoteServer != null) {
            sync();
        }
    }

    /**
     * The stream is identified by name only, through setStreamName.
     */
    @Override
    protected void setStreamNumber(int streamNum) {
    }

    @Override
    protected void sync() {
        if (STREAM_OBJ == null) {
            return;
        }
        syncAddress();
        syncPort();
    }

    private void syncAddress() {
        String address = remoteServer.getRemoteParameterAsString(STREAM_OBJ, ADDRESS_CMD);
        // A null or empty reply keeps the text the field shows.
        if (address != null && !address.isEmpty()) {
            addressValue.setValue(address);
        }
    }

    private void syncPort() {
        int port = remoteServer.getRemoteParameterAsInt(STREAM_OBJ, PORT_CMD);
        portValue.setText(Integer.toString(port));
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        addressLabel = new JLabel();
        addressValue = new JFormattedTextField();
        portLabel = new JLabel();
        portValue = new NumberField(0, 65535);

        setBorder(BorderFactory.createTitledBorder(null, "Distribution", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI", Font.PLAIN, 11))); // NOI18N
        setLayout(new GridBagLayout());

        addressLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        addressLabel.setText("Address:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(addressLabel, gridBagConstraints);

        // The formatter makes getValue() give the dotted address as a String.
        addressValue.setFormatterFactory(new IPAddressFormatterFactory());
        addressValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        addressValue.setColumns(10);
        addressValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addressValueActionPerformed(evt);
            }
        });
        addressValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                addressValueFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(addressValue, gridBagConstraints);

        portLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        portLabel.setText("Port:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(portLabel, gridBagConstraints);

        portValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
        portValue.setColumns(5);
        portValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                portValueActionPerformed(evt);
            }
        });
        portValue.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                portValueActionPerformed(null);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        add(portValue, gridBagConstraints);
    }// </editor-fold>

    /**
     * Sends the committed address when Enter is pressed, then shows the server's copy.
     */
    private void addressValueActionPerformed(ActionEvent evt) {
        String address = (String) addressValue.getValue();
        remoteServer.setRemoteParameter(STREAM_OBJ, ADDRESS_CMD, address);
        syncAddress();
    }

    /**
     * Losing focus also sends the address, unless nothing has been committed.
     */
    private void addressValueFocusLost(FocusEvent evt) {
        if (addressValue.getValue() != null) {
            addressValueActionPerformed(null);
        }
    }

    /**
     * Sends the port on Enter or when the field loses focus, then shows the server's copy. Text
     * that cannot be committed is replaced by the server's copy without sending.
     */
    private void portValueActionPerformed(ActionEvent evt) {
        try {
            remoteServer.setRemoteParameter(STREAM_OBJ, PORT_CMD, portValue.getIntValue());
        } catch (ParseException ex) {
            // Nothing valid to send.
        }
        syncPort();
    }

    // Variables declaration
    private JLabel addressLabel;
    private JFormattedTextField addressValue;
    private JLabel portLabel;
    private NumberField portValue;
    // End of variables declaration
}
