import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One request to the ranking server: the body is posted to the address in the MIDlet's
 * Ranking-URL attribute followed by the request code, and the answer's bytes are returned.
 */
public class HttpRequest {
   int code;
   String body;

   public HttpRequest(int code, String body) {
      this.code = code;
      this.body = body;
   }

   /**
    * Sends the request and waits for the answer. A failed request answers with no bytes.
    */
   public byte[] getResponse() {
      HttpConnection connection = null;
      try {
         connection = (HttpConnection)Connector.open(SplashScreen.midlet.getAppProperty("Ranking-URL") + this.code);
         connection.setRequestMethod(HttpConnection.POST);
         byte[] data = this.body.getBytes("UTF-8");
         connection.setRequestProperty("Content-Length", String.valueOf(data.length));
         OutputStream out = connection.openOutputStream();
         out.write(data);
         out.close();
         InputStream in = connection.openInputStream();
         ByteArrayOutputStream answer = new ByteArrayOutputStream();
         int b;
         while ((b = in.read()) != -1) {
            answer.write(b);
         }
         in.close();
         return answer.toByteArray();
      } catch (Exception e) {
         System.out.println("Ranking request failed: " + e);
         return new byte[0];
      } finally {
         try {
            if (connection != null) {
               connection.close();
            }
         } catch (Exception e) {
         }
      }
   }
}
