package spx.av.svr;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import spx.net.RemoteServer;
import spx.utils.Image;

/**
 * The program's window and start. Arguments: [heartbeat address [heartbeat port]], the address and
 * port on which servers' heartbeats are received; without them RemoteServer's defaults apply.
 */
public class Applet extends JFrame
{
    private final RemoteServer remoteServer;

    public Applet(RemoteServer rm)
    {
        remoteServer = rm;
        initComponents();
        mainPanel.setup(remoteServer);
        // The stream tabs that a connect adds need the room of the whole screen.
        setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
    }

    public static void main(String[] args)
    {
        final String hbAddr = args.length > 0 ? args[0] : null;
        final int hbPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;

        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    new Applet(new RemoteServer(hbAddr, hbPort)).setVisible(true);
                }
                catch (IOException ex)
                {
                    Logger.getLogger(Applet.class.getName()).log(Level.SEVERE, null, ex);
                    System.exit(1);
                }
            }
        });
    }

    private void initComponents()
    {
        mainPanel = new MainPanel();

        setTitle("AV Server Control");
        setIconImages(Image.getIconList());
        // The listener closes the server link first; the frame then ends the program.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent evt)
            {
                try
                {
                    remoteServer.close();
                }
                catch (IOException ex)
                {
                    Logger.getLogger(Applet.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        getContentPane().add(mainPanel);
    }

    private MainPanel mainPanel;
}
