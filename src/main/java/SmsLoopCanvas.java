/*
 * Runs an SMS loopback test on a canvas. Keys send a fixed text, random text or random binary to
 * sendUrl, the same canvas listens on recvUrl, and each message that arrives is checked against
 * the last one sent. showNotify opens the single connection and hideNotify closes it, and every
 * send also goes out over that connection, so sends work only while the canvas is shown. The send
 * methods record lastSentMessage and notifyIncomingMessage reads it. The try, success and failed
 * counters drawn below the key menu are updated both by key handling and by the listener.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsLoopCanvas extends Canvas implements MessageListener{
    private String sendUrl;
    private String recvUrl;
    /**
     * Opened by showNotify and closed by hideNotify; it is used both to receive and to send.
     */
    private MessageConnection conn;

    /**
     * Set only after conn.send returns without an exception, so a failed send leaves the previous
     * message as the reference for comparison.
     */
    private Message lastSentMessage;
    /**
     * Counted on each send key press whether or not the send succeeds; the new value appears only
     * at the next repaint.
     */
    private int tryCount;
    private int successCount;
    private int failedCount;
    
    /**
     * The seed is fixed, so the sequence of lengths and bytes repeats on every run when keys are
     * pressed in the same order.
     */
    private Random random = new Random(1);

    public SmsLoopCanvas(String sendUrl, String recvUrl){
        this.sendUrl =  sendUrl;
        this.recvUrl = recvUrl;
    }

    /**
     * The connection is open only while the canvas is shown, and the send methods use it, so keys
     * 1 to 3 send only after this open succeeded; otherwise their sends fail with IOException.
     */
    public void showNotify(){
        try{
            conn = (MessageConnection)Connector.open(recvUrl);
            conn.setMessageListener(this);
        }catch(IOException e){
            e.printStackTrace();                     
        }
    }

    /**
     * Closing here frees the listening port; TestSms also calls this directly before it switches
     * canvases.
     */
    public void hideNotify(){
        if( conn!=null){
            try{
                conn.close();                
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }




    /**
     * Rows 0 to 3 hold the key menu and row 4 is left blank. Rows 5 to 7 are filled white and then
     * hold the three counters, so old counter text is cleared on each paint.
     */
    public void paint( Graphics g ){
        int line = 0;
        int lineHeight = g.getFont().getHeight();
        g.setColor(0,0,0);
        g.drawString("0:clear counter", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;

        g.drawString("1:send Hello", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;

        g.drawString("2:send Rand txt", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;

        g.drawString("3:send Rand bin", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;

        line++;
        g.setColor(255,255,255);
        g.fillRect( 0, line * lineHeight, getWidth(), lineHeight*3);
        g.setColor(0,0,0);

        g.drawString("try:"+tryCount, 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;

        g.drawString("success:"+successCount, 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;

        g.drawString("failed:"+failedCount, 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;
    }


    public void keyPressed(int keyCode){
        switch( keyCode ){
        case '0':
            tryCount=0;
            successCount=0;
            failedCount=0;
            repaint();
            break;
        case '1':
            sendText("Hello,world!");
            tryCount++;
            break;
        case '2':
            // The unsigned shift keeps the top 8 bits as 0 to 255, so the length is 1 to 256. For
            // example, nextInt of -1 gives 255, which becomes 256.
            sendGsm7Text( (random.nextInt()>>>24) + 1);
            tryCount++;
            break;
        case '3':
            // Uses the same 1 to 256 length rule; the bytes come from the same Random, so lengths
            // and contents are drawn from one interleaved sequence.
            sendBinary( (random.nextInt()>>>24) + 1);
            tryCount++;
            break;
        // Key 4 has no action.
        case '4':
            break;
        }
    }


    // Compares each received message with the last one sent and updates the counters.
    public void notifyIncomingMessage(MessageConnection conn){
        try{
            // Read once, so the whole comparison uses one reference even if a send replaces the
            // field meanwhile.
            Message sentMsg = lastSentMessage;
            // receive runs before the null check, so the message is taken off the connection even
            // when nothing has been sent yet.
            Message rcvdMsg = conn.receive();
            // When nothing has been sent, the message counts neither as success nor as failure,
            // and the finally block still repaints.
            if( sentMsg==null)
                return;
            // A differing address is counted as failed and the payload is not compared.
            if( !sentMsg.getAddress().equals(rcvdMsg.getAddress()) ){
                System.out.println("failed: address( "+ sentMsg.getAddress() +" : "+rcvdMsg.getAddress()+" )");
            }else if( sentMsg instanceof TextMessage && rcvdMsg instanceof TextMessage){
                String sentTxt = ((TextMessage)sentMsg).getPayloadText();
                String rcvdTxt = ((TextMessage)rcvdMsg).getPayloadText();
                if( sentTxt.equals(rcvdTxt) ){
                    successCount++;
                    return;
                }else{
                    System.out.println("failed: payload( "+ sentTxt +" : "+rcvdTxt+" )");
                }
            }else if( sentMsg instanceof BinaryMessage && rcvdMsg instanceof BinaryMessage){
                byte[] sentByte = ((BinaryMessage)sentMsg).getPayloadData();
                byte[] rcvdByte = ((BinaryMessage)rcvdMsg).getPayloadData();

                if( sentByte.length!=rcvdByte.length){
                    System.out.println("failed: payload binary length( "+ sentByte.length +" : "+rcvdByte.length+" )");
                }else{
                    int i = 0;
                    // The loop stops at the first differing index. For sent {1,2,3} and received
                    // {1,9,3}, i ends at 1 and the failure line reports position 1.
                    for( ; i<sentByte.length;i++){
                        if( sentByte[i]!=rcvdByte[i]){
                            break;
                        }
                    }
                    if(i==sentByte.length  ){
                        successCount++;
                        return;
                    }else{
                        System.out.println("failed: payload binary at "+i+"( "+ sentByte[i] +" : "+rcvdByte[i]+" )");
                    }
                }
                
            }
            // Reached for every mismatch because the success paths return earlier; the finally
            // repaint runs in both cases.
            failedCount++;
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            repaint();
        }
    }

    public void sendGsm7Text( int size){
        StringBuffer buf = new StringBuffer(size);
        for( int i=0; i<size; i++)
            buf.append( GsmText.getRandomGsmChar());
        sendText( buf.toString());
    }

    public void sendUnicodeText( int size){
        StringBuffer buf = new StringBuffer(size);
        // The signed shift keeps the top 16 bits and the char cast reads them as 0 to 0xFFFF, so
        // any UTF-16 code unit can appear, including lone surrogates.
        for( int i=0; i<size; i++){
            buf.append( (char)(random.nextInt() >> 16));
        }
        sendText( buf.toString());
    }
    
 
    public void sendText( String text){
        try{
            // Null when showNotify could not open recvUrl; the send then fails like any other.
            if( conn==null )
                throw new IOException("connection not open");
            // The two-argument newMessage sets sendUrl as the destination, because conn was opened
            // on recvUrl for listening.
            TextMessage msg = (TextMessage) conn.newMessage("text", sendUrl);
            msg.setPayloadText( text);
            conn.send( msg);
            lastSentMessage = msg;
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    public void sendBinary( int size){
        byte[] buf = new byte[size];
        for( int i=0; i<size; i++)
            buf[i] = (byte) (random.nextInt() >> 24);
        sendBinary( buf);
    }
    
    public void sendBinary( byte[] bin){
        try{
            if( conn==null )
                throw new IOException("connection not open");
            BinaryMessage msg = (BinaryMessage) conn.newMessage("binary", sendUrl);
            msg.setPayloadData(bin);
            conn.send( msg );
            lastSentMessage = msg;
        }catch(IOException e){
            e.printStackTrace();
        }
    }

}
