/*
 * Polls the remote stream object named by STREAM_OBJ for its list of receiving clients and keeps
 * one radio-button row, with a colour swatch, for each "address:port" token in that list. Each
 * poll runs mark-and-sweep over the clients map: it clears every Mark, marks or adds each listed
 * client, then removes unmarked rows and frees their colour index. Clicking a row's radio button
 * stores that client's address, port, colour index and the stream's latency port in shared fields.
 * The AVInfo handler installed by sync reads those fields to show latency and loss figures for the
 * selected client only. The radio listener and the removal path use latencyPanel without a null
 * check, so setLatencyPanel must be called before a client can be selected or dropped.
 */
package spx.av.svr;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import spx.av.LineGraph;
import spx.net.RemoteServer;
import spx.packets.AVInfo;
import spx.sc.net.Utils;

public class ClientsPanel extends StreamComponentPanel
{
  /**
   * Parameter names read from the remote object STREAM_OBJ: RecvClients yields the space-separated
   * client list, and LatencyPort yields the port that each AVInfo's streamPort must equal before
   * its figures are shown.
   */
  private final static String RECV_CLIENTS_CMD="RecvClients", LATENCY_PORT_CMD="LatencyPort";
  /**
   * Name of the remote object; it stays null until setStreamName is called.
   */
  private String STREAM_OBJ=null;
  /**
   * Keys are the raw "address:port" tokens, and the TreeMap keeps them in string order, which is
   * also the row order of the rebuilt list, so "10:1" sorts before "9:1".
   */
  private Map<String, ClientItem> clients=Collections.synchronizedMap(new TreeMap<String, ClientItem>());
  private LatencyPanel latencyPanel=null;
  /**
   * Colour indices held by current clients; each one is freed when its client is removed, so a
   * later client can reuse it.
   */
  private SortedSet<Integer> indices=new TreeSet<>();
  /**
   * Selected client's colour index, passed with each sample to latencyPanel.addLatencyInfo so the
   * sample matches the row's swatch colour.
   */
  private int currentIndex=0;
  /**
   * The radio listener sets this field and the three below it; they are cleared when the selected
   * client disappears, and the AVInfo filter reads them.
   */
  private boolean isRadioSelected=false;
  private long currentAddress=0;
  private int currentPort=0, streamPort=0;

    /**
     * One client's row: its radio button, its swatch and its colour index, plus the per-poll Mark
     * flag used by the sweep.
     */
    private class ClientItem
    {
        public ClientItem(int index, JRadioButton radio, JPanel swatch)
        {
            Radio=radio;
            Swatch=swatch;
            Index=index;
        }

        JRadioButton Radio=null;
        JPanel Swatch=null;
        int Index=0;
        boolean Mark=false;
    }

  public ClientsPanel() 
  { 
    this.initComponents();
      
    this.schedule(new Runnable()
    {
       @Override
       public void run()
       {
         // Each token is read as "address:port", where the address is a decimal long that
         // Long.parseLong reads and Utils.formatAddr renders for the label.
         String recvClients=ClientsPanel.this.remoteServer.getRemoteParameterAsString(STREAM_OBJ, RECV_CLIENTS_CMD);
         
         // Marks are cleared first, so any client not re-marked by the loop below is dropped by
         // the sweep.
         for(Map.Entry<String,ClientItem> entry : clients.entrySet())
         {
             ClientItem item=entry.getValue();
             item.Mark=false;
         }
         
         // A null or empty reply marks nothing, so the sweep then removes every existing row.
         if(recvClients!=null && recvClients.length()>0)
         {
           String[] clientStrings=recvClients.split(" ");
           
           for(final String c : clientStrings)
           {
             // A known key skips row creation and is only marked below.
             if(!clients.containsKey(c)) // new client
             {
               String[] parts=c.split(":");
               // Tokens without a colon are skipped, and the continue also skips the Mark line,
               // which is harmless because such a token was never put in the map; parts after the
               // second are ignored.
               if(parts.length<2) continue;
               final String address=parts[0];
               final String port=parts[1];
               // take the lowest index not in use, it selects the client's color
               for(int searchIdx=0; ; searchIdx++)
               {
                 if(!indices.contains(searchIdx))
                 {
                   indices.add(searchIdx);
                   final int index=searchIdx;
                   JRadioButton radio=new JRadioButton(Utils.formatAddr(Long.parseLong(address))+":"+port);
                   
                   radio.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11));
                   // Adding the radio to the ButtonGroup keeps at most one client selected.
                   clientsGroup.add(radio);
                   
                   JPanel swatch=new JPanel();
                   swatch.setBackground(LineGraph.createColorFromIndex(index));
                   swatch.setMinimumSize(new java.awt.Dimension(8, 8));
                   swatch.setPreferredSize(new java.awt.Dimension(8, 8));
                   swatch.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.BLACK));
                   
                   clients.put(c, new ClientItem(index, radio, swatch));
                   
                   // The listener captures this row's index, address and port; streamPort is
                   // fetched again on every click.
                   radio.addActionListener(new ActionListener() 
                   {
                      @Override
                      public void actionPerformed(ActionEvent e)
                      {
                        // With no remote server the click changes nothing, so the AVInfo filter
                        // keeps its previous selection.
                        if(remoteServer!=null)
                        {
                            currentIndex=index;
                            currentAddress=Long.parseLong(address);
                            currentPort=Integer.parseInt(port);
                            latencyPanel.setEnabled(true);
                            isRadioSelected=true;
                            streamPort=remoteServer.getRemoteParameterAsInt(STREAM_OBJ, LATENCY_PORT_CMD);
                        }
                      }
                   });
                   
                   // The whole list is rebuilt so that the new row lands in its sorted place. This
                   // removeAll also removes the dummyPanel added in initComponents.
                   clientList.removeAll();
                   int locIdx=0;
                   
                   for(ClientItem cl : clients.values())
                   {
                       // Column 0 holds the radio, stretched across; column 1 holds the 8x8
                       // swatch, centred with 5 px on each side.
                       GridBagConstraints gbConRadio=new GridBagConstraints();
                       gbConRadio.gridx=0;
                       gbConRadio.gridy=locIdx;
                       gbConRadio.fill=GridBagConstraints.BOTH;
                       gbConRadio.weightx=1.0;
                       clientList.add(cl.Radio, gbConRadio);
                       
                       GridBagConstraints gbConSwatch=new GridBagConstraints();
                       gbConSwatch.gridx=1;
                       gbConSwatch.gridy=locIdx;
                       gbConSwatch.fill=GridBagConstraints.NONE;
                       gbConSwatch.anchor=GridBagConstraints.CENTER;
                       gbConSwatch.insets=new java.awt.Insets(0, 5, 0, 5);
                       clientList.add(cl.Swatch, gbConSwatch);
                       
                       locIdx++;
                   }
                   
                   // A filler in the row after the last client takes all extra height (weighty 1),
                   // pushing the rows to the top.
                   JPanel dummy=new JPanel();
                   GridBagConstraints dummyConstraints=new GridBagConstraints();
                   dummyConstraints.gridx=0;
                   dummyConstraints.gridy=locIdx;
                   dummyConstraints.fill=GridBagConstraints.BOTH;
                   dummyConstraints.weighty=1.0;
                   clientList.add(dummy, dummyConstraints);
                   
                   radio.setVisible(true);
                   swatch.setVisible(true);
                   clientList.revalidate();
                   clientList.repaint();
                   // Stops the index search once a free index has been claimed for this client.
                   break;
                 }
               }
             }
             
             // Runs for both new and existing clients, so the sweep below keeps them.
             clients.get(c).Mark=true;
           }
         }
         
         boolean someRemoved=false;
         // Removal goes through the iterator, not the map, so the entry can be dropped while the
         // key set is being walked.
         Iterator<String> it=clients.keySet().iterator();
         while(it.hasNext())
         {
             String key=it.next();
             ClientItem item=clients.get(key);
             
             if(!item.Mark)
             {
                 // If the vanished client was selected, clearing isRadioSelected and the address
                 // and port makes the AVInfo filter stop matching, and the labels go back to
                 // "---".
                 if(item.Radio.isSelected())
                 {
                    isRadioSelected=false;
                    latencyPanel.setEnabled(false);
                    currentAddress=0;
                    currentPort=0;
                    avgLatencyValue.setText("---");
                    minLatencyValue.setText("---");
                    maxLatencyValue.setText("---");
                    networkLossValue.setText("---");
                    clientLossValue.setText("---");
                 }
                 
                 clientList.remove(item.Radio);
                 clientList.remove(item.Swatch);
                 clientsGroup.remove(item.Radio);
                 // Frees the colour index for the next new client.
                 indices.remove(item.Index);
                 it.remove();
                 someRemoved=true;
             }
         }
         
         // Only removals need a relayout here, because adding a row already revalidated the list.
         if(someRemoved)
         {
             clientList.revalidate();
             clientList.repaint();
         }
       }
    }, 0, 1, TimeUnit.SECONDS, true);
  }
  
  /**
   * Must be called before any client is selected or removed, since both paths call latencyPanel
   * directly.
   */
  public void setLatencyPanel(LatencyPanel latencyPanel)
  {
    this.latencyPanel=latencyPanel;
  }
  
  /**
   * Empty: this panel picks its stream only by STREAM_OBJ, not by number.
   */
  @Override
  protected void setStreamNumber(int streamNum){}
  
  /**
   * Installs the handler that shows AVInfo reports; only reports for the selected client and the
   * current latency port pass the filter.
   */
  @Override
  protected void sync()
  {
      remoteServer.installHandlerAVInfo(new RemoteServer.AVInfoHandler()
      {
          @Override
          public void infoFn(Date date, java.net.InetAddress address, int port, AVInfo avInfo)
          {
              // Reports for other clients or ports, or any report that arrives while no radio is
              // selected, are ignored.
              if(latencyPanel!=null && isRadioSelected && avInfo.address==currentAddress && 
                      avInfo.clientPort==currentPort && avInfo.streamPort==streamPort)
              {
                  // A report with dataId 0 leaves the latency labels and graph alone; only the
                  // dropped-packet count below is updated.
                  if(avInfo.dataId!=0)
                  {
                      avgLatencyValue.setText(String.format("%d ms", avInfo.avgLatency));
                      minLatencyValue.setText(String.format("%d ms", avInfo.minLatency));
                      maxLatencyValue.setText(String.format("%d ms", avInfo.maxLatency));
                      networkLossValue.setText(String.format("%d", avInfo.networkLoss));
                      latencyPanel.addLatencyInfo(avInfo, currentIndex);
                  }
                  
                  clientLossValue.setText(String.format("%d", avInfo.droppedPackets));
              }
          }
      }
      );
  }
  
  /**
   * Sets the remote object polled for clients and asked for the latency port.
   */
  public void setStreamName(String streamName)
  {
    STREAM_OBJ=streamName;
  }
  
  /**
   * Hands off to unscheduleAll to stop the polling task.
   */
  public void disconnect()
  {
    this.unscheduleAll();
  }
  
  /**
   * Builds the fixed layout: row 0 holds the scrolling client list, and row 1 holds five
   * label/value pairs whose values start as "---".
   */
  private void initComponents() {

    clientsGroup = new javax.swing.ButtonGroup();
    clientScrollPanel = new javax.swing.JScrollPane();
    clientList = new javax.swing.JPanel();
    dummyPanel = new javax.swing.JPanel();
    clientInfoPanel = new javax.swing.JPanel();
    avgLatencyLabel = new javax.swing.JLabel();
    avgLatencyValue = new javax.swing.JLabel();
    minLatencyLabel = new javax.swing.JLabel();
    minLatencyValue = new javax.swing.JLabel();
    maxLatencyLabel = new javax.swing.JLabel();
    maxLatencyValue = new javax.swing.JLabel();
    networkLossLabel = new javax.swing.JLabel();
    networkLossValue = new javax.swing.JLabel();
    clientLossLabel = new javax.swing.JLabel();
    clientLossValue = new javax.swing.JLabel();

    setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Clients", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11))); // NOI18N
    setLayout(new java.awt.GridBagLayout());

    clientScrollPanel.setMinimumSize(new java.awt.Dimension(100, 70));

    clientList.setLayout(new java.awt.GridBagLayout());

    dummyPanel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N

    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    // The large gridy keeps this filler below any client rows; it is removed by the first
    // clientList.removeAll when a client appears.
    gridBagConstraints.gridy = 511;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    clientList.add(dummyPanel, gridBagConstraints);

    clientScrollPanel.setViewportView(clientList);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    // The scroll pane takes all extra width and height, so the information panel at gridy 1 keeps
    // only its preferred height.
    add(clientScrollPanel, gridBagConstraints);

    clientInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Client Information", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11))); // NOI18N
    clientInfoPanel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    clientInfoPanel.setLayout(new java.awt.GridBagLayout());

    avgLatencyLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    avgLatencyLabel.setText("Average Latency:");
    // Each caption sits in column 0 with a 3 px left inset, and its right-aligned value sits in
    // column 1 of the same row.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
    clientInfoPanel.add(avgLatencyLabel, gridBagConstraints);

    avgLatencyValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    avgLatencyValue.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    avgLatencyValue.setText("---");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    clientInfoPanel.add(avgLatencyValue, gridBagConstraints);

    minLatencyLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    minLatencyLabel.setText("Min Latency:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
    clientInfoPanel.add(minLatencyLabel, gridBagConstraints);

    minLatencyValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    minLatencyValue.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    minLatencyValue.setText("---");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    clientInfoPanel.add(minLatencyValue, gridBagConstraints);

    maxLatencyLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    maxLatencyLabel.setText("Max Latency:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
    clientInfoPanel.add(maxLatencyLabel, gridBagConstraints);

    maxLatencyValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    maxLatencyValue.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    maxLatencyValue.setText("---");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    clientInfoPanel.add(maxLatencyValue, gridBagConstraints);

    networkLossLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    networkLossLabel.setText("Network Loss:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 0);
    clientInfoPanel.add(networkLossLabel, gridBagConstraints);

    networkLossValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    networkLossValue.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    networkLossValue.setText("---");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    clientInfoPanel.add(networkLossValue, gridBagConstraints);

    clientLossLabel.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    clientLossLabel.setText("Packet Loss:");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    // The last row adds a 3 px bottom inset so it does not touch the titled border.
    gridBagConstraints.insets = new java.awt.Insets(0, 3, 3, 0);
    clientInfoPanel.add(clientLossLabel, gridBagConstraints);

    clientLossValue.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 11)); // NOI18N
    clientLossValue.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    clientLossValue.setText("---");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 3, 5);
    clientInfoPanel.add(clientLossValue, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    add(clientInfoPanel, gridBagConstraints);
  }

  // Variables declaration
  private javax.swing.JLabel avgLatencyLabel;
  /**
   * These value labels are rewritten by the AVInfo handler and reset to "---" when the selected
   * client disappears.
   */
  private javax.swing.JLabel avgLatencyValue;
  private javax.swing.JPanel clientInfoPanel;
  private javax.swing.JPanel clientList;
  private javax.swing.JLabel clientLossLabel;
  private javax.swing.JLabel clientLossValue;
  private javax.swing.JScrollPane clientScrollPanel;
  private javax.swing.ButtonGroup clientsGroup;
  private javax.swing.JPanel dummyPanel;
  private javax.swing.JLabel minLatencyLabel;
  private javax.swing.JLabel maxLatencyLabel;
  private javax.swing.JLabel maxLatencyValue;
  private javax.swing.JLabel minLatencyValue;
  private javax.swing.JLabel networkLossLabel;
  private javax.swing.JLabel networkLossValue;
  // End of variables declaration
}
