/*
 * Drains a MessengerConnection's request queue, sending each request as an Android Message to the
 * remote side until the queue is empty or the connection leaves state 2. Queue and pending-map
 * updates happen under the connection's lock, while the send itself runs outside it.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public final class MessageQueueRunner implements Runnable {
   public final MessengerConnection client;

   public MessageQueueRunner(MessengerConnection client) {
      this.client = client;
   }

   @Override
   public final void run() {
      MessengerConnection connection = this.client;

      while (true) {
         IpcRequest request;
         synchronized (connection) {
            if (connection.state != 2) {
               return;
            }

            // An empty queue ends this run after calling onQueueEmpty while the lock is still
            // held.
            if (connection.queue.isEmpty()) {
               connection.onQueueEmpty();
               return;
            }

            request = (IpcRequest) connection.queue.poll();
            // Each request is filed in pending under its id, which also travels as arg1, and gets
            // a RequestTimeout scheduled 30 seconds later.
            connection.pending.put(request.id, request);
            IpcClient.getExecutor(connection.owner).schedule(new RequestTimeout(connection, request), 30L, TimeUnit.SECONDS);
         }

         if (Log.isLoggable("MessengerIpcClient", 3)) {
            String text = String.valueOf(request);
            int length = text.length();
            new StringBuilder(length + 8).append("Sending ").append(text);
         }

         Context context = IpcClient.getContext(connection.owner);
         Messenger replyTo = connection.messenger;
         Message message = Message.obtain();
         message.what = request.what;
         message.arg1 = request.id;
         message.replyTo = replyTo;
         Bundle bundle = new Bundle();
         bundle.putBoolean("oneWay", request.isOneWay());
         bundle.putString("pkg", context.getPackageName());
         bundle.putBundle("data", request.data);
         message.setData(bundle);

         try {
            connection.sender.send(message);
         } catch (RemoteException e) {
            // A failed send reports failure code 2 on the connection; the loop then re-checks the
            // state before sending anything else.
            connection.fail(2, e.getMessage());
         }
      }
   }
}
