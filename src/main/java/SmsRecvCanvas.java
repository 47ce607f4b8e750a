/*
 * Shows the most recent SMS that arrives on recvUrl. showNotify opens the listening connection and
 * registers the canvas as listener, and hideNotify closes it. Each notification starts a
 * ReceiveThread that takes the message off the connection, stores it in lastMessage and asks for a
 * repaint, so paint reads a value written from another thread. Key 0 clears the stored message.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsRecvCanvas  extends Canvas implements MessageListener{
    private MessageConnection recvConn;
    private String recvUrl;
    
    /**
     * Null until the first message arrives, and again after key 0; paint then draws only the empty
     * box.
     */
    private Message lastMessage;

    /**
     * One thread is started per notification, so the blocking receive runs there and not in the
     * listener callback.
     */
    static class ReceiveThread extends Thread{

        private MessageConnection conn;
        private final SmsRecvCanvas canvas;

        ReceiveThread(SmsRecvCanvas canvas, MessageConnection conn){
            this.canvas = canvas;
            this.conn = conn;            
        }

        public void run(){
            try{
                // Each new message replaces the previous one; no earlier messages are kept.
                canvas.lastMessage = conn.receive();
                canvas.repaint();
            }catch(IOException e){
                e.printStackTrace();
            }
        }

    }
    
    public SmsRecvCanvas( String recvUrl){
        this.recvUrl = recvUrl;
    }

    public void showNotify(){
        try{
            recvConn = (MessageConnection)Connector.open(recvUrl);
            recvConn.setMessageListener(this);
        }catch(IOException e){
            e.printStackTrace();                     
        }
    }

    public void hideNotify(){
        if( recvConn!=null){
            try{
                recvConn.close();                
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Two header rows come first and row 2 is left blank. Rows 3 to 7 are then filled white: five
     * rows, enough for the longest case of from, date, type, length and data for a text message.
     */
    public void paint( Graphics g ){
        int line = 0;
        int lineHeight = g.getFont().getHeight();
        g.setColor(0,0,0);

        g.drawString("wait for:"+recvUrl, 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;
        g.drawString("0:clear last message", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;

        line++;
        g.setColor(255,255,255);
        g.fillRect( 0, line * lineHeight, getWidth(), lineHeight*5);
        g.setColor(0,0,0);

        if( lastMessage!=null){
            g.drawString("from:"+lastMessage.getAddress(), 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
            line++;
            // getTime gives milliseconds since the epoch, which are drawn as a raw number.
            g.drawString("date:"+lastMessage.getTimestamp().getTime(), 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
            line++;

            if( lastMessage instanceof TextMessage){
                g.drawString("type:text", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
                line++;

                String s = ((TextMessage)lastMessage).getPayloadText();
                g.drawString("length:"+s.length(), 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
                line++;

                g.drawString("data:"+s, 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
                line++;
            }else{
                g.drawString("type:binary", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
                line++;

                byte[] b = ((BinaryMessage)lastMessage).getPayloadData();
                g.drawString("length:"+b.length, 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
                line++;
            }
            line++;
        }

    }

    public void keyPressed(int keyCode){
        switch( keyCode ){
        case '0':
            lastMessage = null;
            repaint();
            break;
        }
    }


    public void notifyIncomingMessage(MessageConnection conn){
        // Returns at once; the receive happens on the new thread.
        new ReceiveThread( this,conn).start();
    }

}
