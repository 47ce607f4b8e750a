/*
 * A MIDlet that builds a send canvas, a receive canvas and a loopback canvas, gives all three the
 * same Send, Recv, Loop and Exit commands, and switches among them in commandAction. The send and
 * loop canvases target the same client URL on port 2000. The receive and loop canvases both listen
 * on port 2000, so only one of them may hold the port at a time, and showSerially closes the other
 * one's connection before the switch.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class TestSms extends MIDlet implements CommandListener {
    private Display display;
    private Command txCommand;
    private Command rxCommand;
    private Command loopCommand;
    private Command exitCommand;

    
    private SmsSendCanvas txCanvas;
    private SmsRecvCanvas rxCanvas;
    private SmsLoopCanvas loopCanvas;

    
    public TestSms() {
        display = Display.getDisplay( this );

        txCommand = new Command("Send", Command.ITEM, 0 );
        rxCommand = new Command("Recv", Command.ITEM, 1 );
        loopCommand = new Command("Loop", Command.ITEM, 2 );         
        exitCommand = new Command("Exit", Command.EXIT, 0 );

        // A client URL with a destination number; the send canvas opens it once per message.
        txCanvas = new SmsSendCanvas("sms://+12345678:2000" );
        txCanvas.addCommand(txCommand);
        txCanvas.addCommand(rxCommand);
        txCanvas.addCommand(loopCommand);
        
        txCanvas.addCommand(exitCommand);
        txCanvas.setCommandListener(this);

        
        // Has no host part, so it is a server URL that listens on port 2000.
        rxCanvas = new SmsRecvCanvas("sms://:2000" );
        rxCanvas.addCommand(txCommand);
        rxCanvas.addCommand(rxCommand);
        rxCanvas.addCommand(loopCommand);
        rxCanvas.addCommand(exitCommand);
        rxCanvas.setCommandListener(this);

        loopCanvas = new SmsLoopCanvas("sms://+12345678:2000", "sms://:2000" );
        loopCanvas.addCommand(txCommand);
        loopCanvas.addCommand(rxCommand);
        loopCanvas.addCommand(loopCommand);
        loopCanvas.addCommand(exitCommand);
        loopCanvas.setCommandListener(this);
    }

    public void startApp() {
        display.setCurrent(txCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction( Command command, Displayable disp ) {
        if ( command == exitCommand ) {
            notifyDestroyed();
        }else if( command == txCommand ){
            // Shown directly, because the send canvas holds no listening connection.
            display.setCurrent(txCanvas);
        }else if( command == rxCommand ){
            showSerially(rxCanvas);
        }else if( command == loopCommand ){
            showSerially(loopCanvas);
        }
    }

    /**
     * The host shows a new canvas before it hides the old one, and its command menu shows the old
     * one again before the command runs; so after those events the other canvas frees port 2000
     * for next. Next itself is left alone: it may be the one shown again.
     */
    private void showSerially( final Displayable next ){
        display.callSerially(new Runnable(){
            public void run(){
                // Going to the receive canvas closes the loop canvas's port; any other target
                // closes the receive canvas's port.
                if( next == rxCanvas ){
                    loopCanvas.hideNotify();
                }else{
                    rxCanvas.hideNotify();
                }
                display.setCurrent(next);
            }
        });
    }
}
