/*
 * Chooses which connection spec to apply to a TLS socket and decides whether a failed handshake
 * may be retried. Specs are tried in list order starting at nextModeIndex. configureSecureSocket
 * applies the first compatible spec and moves the index past it, so a later call starts with the
 * next spec. It also records whether any later spec would fit, and shouldRetry combines that flag
 * with the exception type. All of this state lives in instance fields and carries over between
 * calls.
 */
package app.common;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import okhttp3.ConnectionSpec;

final class ConnectionSpecSelector {
   private final List connectionSpecs;
   /**
    * Index of the first spec not yet tried, advanced past each spec that is chosen.
    */
   private int nextModeIndex = 0;
   private boolean isFallback;
   /**
    * Recomputed on each successful configure: true when a spec after the chosen one also fits the
    * socket.
    */
   private boolean anyCompatibleSpec;

   ConnectionSpecSelector(List connectionSpecs) {
      this.connectionSpecs = connectionSpecs;
   }

   /**
    * Scans from nextModeIndex, which has already moved past the chosen spec, so it only asks
    * whether a fallback candidate remains.
    */
   private boolean isAnySpecCompatible(SSLSocket socket) {
      int index = this.nextModeIndex;

      while (true) {
         if (index >= this.connectionSpecs.size()) {
            return false;
         }

         if (((ConnectionSpec)this.connectionSpecs.get(index)).isCompatible(socket)) {
            break;
         }

         ++index;
      }

      return true;
   }

   ConnectionSpec configureSecureSocket(SSLSocket socket) throws UnknownServiceException {
      ConnectionSpec notFound = null;
      int index = this.nextModeIndex;

      ConnectionSpec spec;
      while (true) {
         if (index >= this.connectionSpecs.size()) {
            spec = notFound;
            break;
         }

         spec = (ConnectionSpec)this.connectionSpecs.get(index);
         ++index;
         if (spec.isCompatible(socket)) {
            // Stores the index after it was incremented; for example, choosing spec 0 sets
            // nextModeIndex to 1, so the next attempt begins at spec 1.
            this.nextModeIndex = index;
            break;
         }
      }

      // Null means no spec from the current index onward is compatible with the socket, including
      // the case of an empty list.
      if (spec == null) {
         StringBuilder message = (new StringBuilder("Unable to find acceptable protocols. isFallback=")).append(this.isFallback).append(", modes=").append(this.connectionSpecs).append(", supported protocols=").append(Arrays.toString(socket.getEnabledProtocols()));
         throw new UnknownServiceException(message.toString());
      } else {
         this.anyCompatibleSpec = this.isAnySpecCompatible(socket);
         ConnectionSpecApplier.instance.apply(spec, socket, this.isFallback);
         return spec;
      }
   }

   // Marks the selector as falling back and tells whether another spec may be tried after this failure.
   boolean shouldRetry(IOException e) {
      this.isFallback = true;
      boolean retry;
      // With no compatible spec left, the error type does not matter and no retry is made.
      if (!this.anyCompatibleSpec) {
         retry = false;
      } else {
         // Protocol errors and interrupted I/O are never retried.
         if (!(e instanceof ProtocolException) && !(e instanceof InterruptedIOException)) {
            certificateFailure: {
               if (e instanceof SSLHandshakeException) {
                  // A handshake failure caused by a CertificateException breaks to the end of the
                  // labelled block, which returns false.
                  retry = e.getCause() instanceof CertificateException;
                  if (retry) {
                     break certificateFailure;
                  }
               }

               if (e instanceof SSLPeerUnverifiedException) {
                  retry = false;
                  return retry;
               }

               // Any other SSLException allows a retry; a plain IOException does not.
               retry = e instanceof SSLException;
               return retry;
            }

            retry = false;
            return retry;
         }

         retry = false;
         return retry;
      }

      return retry;
   }
}
