package spx.av.svr;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the metadata of one server object as name and value pairs, and writes the user's changes
 * back. The server lists the entries as NumMetadata, MetadataName-i and MetadataValue-i; setting
 * Metadata-&lt;name&gt; adds an entry or changes its value, and setting RemoveMetadata to a name
 * removes that entry.
 */
public class MetadataDialog extends ComponentDialog {

   private static final String NUM_METADATA_CMD = "NumMetadata";
   private static final String METADATA_NAME_CMD = "MetadataName";
   private static final String METADATA_VALUE_CMD = "MetadataValue";
   private static final String METADATA_CMD = "Metadata";
   private static final String REMOVE_METADATA_CMD = "RemoveMetadata";

   private static final long CHECK_PERIOD_MS = 1000;

   /** The object whose metadata is shown, e.g. "SrcFileMF-2"; set before setup. */
   private String metadataObj = null;
   private ScheduledFuture<?> checkTask = null;
   private boolean settingTable = false;

   public MetadataDialog(Frame parent, boolean modal) {
      super(parent, modal);
      initComponents();
      pack();
      setSize(getSize());
   }

   public void setObject(String objectName) {
      metadataObj = objectName;
   }

   @Override
   public void setStreamName(String streamName) {
      setTitle(String.format("%s Metadata", streamName));
   }

   @Override
   protected void setStreamNumber(int streamNum) {
      // The object named by setObject already says which stream it belongs to.
   }

   @Override
   protected void sync() {
      syncMetadata();
   }

   /**
    * Reads the object's entries into the table. Rows are updated in place, so the selection
    * survives a re-read that finds nothing changed.
    */
   public void syncMetadata() {
      int numMetadata = remoteServer.getRemoteParameterAsInt(metadataObj, NUM_METADATA_CMD);

      // The flag keeps these updates from being written back as user edits.
      settingTable = true;
      tableModel.setRowCount(Math.max(0, numMetadata));
      for (int i = 0; i < numMetadata; i++) {
         String name = remoteServer.getRemoteParameterAsString(metadataObj, String.format("%s-%d", METADATA_NAME_CMD, i));
         String value = remoteServer.getRemoteParameterAsString(metadataObj, String.format("%s-%d", METADATA_VALUE_CMD, i));
         setCell(name, i, 0);
         setCell(value, i, 1);
      }
      settingTable = false;
   }

   private void setCell(String text, int row, int column) {
      if (text != null && !text.equals(tableModel.getValueAt(row, column))) {
         tableModel.setValueAt(text, row, column);
      }
   }

   /**
    * True re-reads the metadata every second while the dialog is shown, so changes made elsewhere
    * appear; false stops that. A cell being edited is never overwritten.
    */
   public void setCheckWithTimer(boolean checkWithTimer) {
      if (checkWithTimer && checkTask == null) {
         checkTask = schedule(new Runnable() {
            public void run() {
               if (isVisible() && !metadataTable.isEditing()) {
                  syncMetadata();
               }
            }
         }, CHECK_PERIOD_MS, CHECK_PERIOD_MS, TimeUnit.MILLISECONDS, true);
      }
      else if (!checkWithTimer && checkTask != null) {
         checkTask.cancel(false);
         checkTask = null;
      }
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   private void initComponents() {

      metadataScrollPane = new JScrollPane();
      metadataTable = new JTable();
      nameLabel = new JLabel();
      nameValue = new JTextField();
      valueLabel = new JLabel();
      valueValue = new JTextField();
      addButton = new JButton();
      removeButton = new JButton();

      getContentPane().setLayout(new GridBagLayout());

      // Only values are edited in place; a name changes by removing the entry and adding it anew.
      tableModel = new DefaultTableModel(new Object[] {"Name", "Value"}, 0) {
         @Override
         public boolean isCellEditable(int row, int column) {
            return column == 1;
         }
      };
      tableModel.addTableModelListener(new TableModelListener() {
         public void tableChanged(TableModelEvent evt) {
            tableModelChanged(evt);
         }
      });
      metadataTable.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      metadataTable.setModel(tableModel);
      metadataTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      metadataTable.getTableHeader().setReorderingAllowed(false);
      metadataScrollPane.setPreferredSize(new Dimension(300, 150));
      metadataScrollPane.setViewportView(metadataTable);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 3;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      getContentPane().add(metadataScrollPane, gridBagConstraints);

      nameLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      nameLabel.setText("Name:");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 5, 5, 5);
      getContentPane().add(nameLabel, gridBagConstraints);

      nameValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(0, 0, 5, 5);
      getContentPane().add(nameValue, gridBagConstraints);

      addButton.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      addButton.setText("Add");
      addButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            addButtonActionPerformed(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(0, 0, 5, 5);
      getContentPane().add(addButton, gridBagConstraints);

      valueLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      valueLabel.setText("Value:");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.insets = new Insets(0, 5, 5, 5);
      getContentPane().add(valueLabel, gridBagConstraints);

      valueValue.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      valueValue.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            addButtonActionPerformed(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(0, 0, 5, 5);
      getContentPane().add(valueValue, gridBagConstraints);

      removeButton.setFont(new Font("Segoe UI", Font.PLAIN, 11)); // NOI18N
      removeButton.setText("Remove");
      removeButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            removeButtonActionPerformed(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.insets = new Insets(0, 0, 5, 5);
      getContentPane().add(removeButton, gridBagConstraints);
   }

   /**
    * A value edited in the table is written back, then the table is re-read so it shows what the
    * server kept.
    */
   private void tableModelChanged(TableModelEvent evt) {
      if (settingTable || evt.getType() != TableModelEvent.UPDATE || evt.getColumn() != 1) {
         return;
      }
      int row = evt.getFirstRow();
      String name = (String) tableModel.getValueAt(row, 0);
      Object value = tableModel.getValueAt(row, 1);
      remoteServer.setRemoteParameter(metadataObj, String.format("%s-%s", METADATA_CMD, name),
              value == null ? "" : value.toString());
      syncMetadata();
   }

   /**
    * The name goes into the parameter name, so it may not be empty or hold spaces; such a name is
    * not sent. The fields are cleared once the server has taken the entry.
    */
   private void addButtonActionPerformed(ActionEvent evt) {
      String name = nameValue.getText().trim();
      if (name.isEmpty() || name.matches(".*\\s.*")) {
         return;
      }
      boolean success = remoteServer.setRemoteParameter(metadataObj, String.format("%s-%s", METADATA_CMD, name),
              valueValue.getText());
      if (success) {
         nameValue.setText("");
         valueValue.setText("");
      }
      syncMetadata();
   }

   private void removeButtonActionPerformed(ActionEvent evt) {
      for (int row : metadataTable.getSelectedRows()) {
         remoteServer.setRemoteParameter(metadataObj, REMOVE_METADATA_CMD, (String) tableModel.getValueAt(row, 0));
      }
      syncMetadata();
   }

   // Variables declaration
   private JButton addButton;
   private JScrollPane metadataScrollPane;
   private JTable metadataTable;
   private JLabel nameLabel;
   private JTextField nameValue;
   private JButton removeButton;
   private DefaultTableModel tableModel;
   private JLabel valueLabel;
   private JTextField valueValue;
   // End of variables declaration
}
