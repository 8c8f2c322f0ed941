/*
 * Sends one HTML mail over SMTP from the first Google account on the device, signing in with an
 * OAuth2 token from AccountManager instead of a password. sendMail stores the subject, body,
 * recipients and listener in fields, and init then picks the account and requests the token. The
 * token callback starts a thread that runs sendMailInternal, which connects, builds and sends the
 * message, then closes the transport. Success, or the exception that stopped the send, is posted
 * back to the listener through handler. connectToSmtp must run before the message is built,
 * because it sets the session the MimeMessage is created on.
 */
package ru.meltario.mail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.BASE64EncoderStream;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import ru.meltario.Log;

public class GMailSenderOAuth {

	static String T = GMailSenderOAuth.class.getSimpleName();
	
	private String subject;
	private String body;
	private String recipients;
	private String email;
	private String token;
	/**
	 * Created along with the object, so it posts to the looper of the thread that constructs the
	 * sender, and that thread must have a looper.
	 */
	private Handler handler=new Handler();
	private OnResultListener listener;
	private Session session;

	private void init(Activity activity) {

		AccountManager accountManager=AccountManager.get(activity);
		Account[] account=accountManager.getAccountsByType("com.google");
		for (Account a:account){
			ru.meltario.Log.log("account="+a);
		}
		// With no account, the listener gets an error at once on the calling thread and no token
		// is requested.
		if (account.length == 0) {
			listener.onError(new Exception("No Google account on the device"));
			return;
		}
		this.email=account[0].name;
		// The account name serves as both sender and SMTP user. getResult throws if the token
		// request failed or was cancelled, and that exception lands in the outer catch.
		accountManager.getAuthToken(account[0], "oauth2:https://mail.google.com/", null, activity , new AccountManagerCallback<Bundle>() {
				   @Override
				   public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
				   Bundle result = null;
				      try {
				    	  result = accountManagerFuture.getResult();
						  GMailSenderOAuth.this.token = result.getString(AccountManager.KEY_AUTHTOKEN);
						  // SMTP calls are blocking network I/O, so they run on a new thread; only
						  // the listener calls are sent back through handler.
						  new Thread(){
							  @Override
							  public void run() {
								  try {
									  sendMailInternal();
									  handler.post(new Runnable() {
										  @Override
										  public void run() {
											  listener.onSuccess();
										  }
									  });
								  } catch (final Exception e) {
									  e.printStackTrace();
									  handler.post(new Runnable() {
										  @Override
										  public void run() {
											  listener.onError(e);
										  }
									  });
								  }
							  }
						  }.start();
					} catch (Exception e) {
						  // Token failures reach the listener directly inside the callback, not
						  // through handler.
						  listener.onError(e);
					}
				   }
				}, null);
	}

	private SMTPTransport connectToSmtp(String host, int port, String userEmail,  
		    String oauthToken, boolean debug) throws Exception {  
		  Properties props = new Properties();  
		  props.put("mail.smtp.starttls.enable", "true");  
		  props.put("mail.smtp.starttls.required", "true");  
		  props.put("mail.smtp.sasl.enable", "false");  
		  
		  // Kept in a field because sendMailInternal creates the message on this same session.
		  session = Session.getInstance(props);  
		  session.setDebug(debug);  
		  
		  final URLName unusedUrlName = null;  
		  SMTPTransport transport = new SMTPTransport(session, unusedUrlName);  
		  // If the password is non-null, SMTP tries to do AUTH LOGIN.  
		  final String emptyPassword = null;  
		  transport.connect(host, port, userEmail, emptyPassword);  
		  
		  // The formatted user and token are Base64-encoded and issued as a raw command.
		  // issueCommand throws unless the server replies with code 235, so a rejected token fails
		  // the send here.
		  byte[] response = BASE64EncoderStream.encode(String.format("",
				  userEmail, oauthToken).getBytes());  
		  
		  String  authString = "" + new String(response);  
		  transport.issueCommand(authString, 235);  
		  
		  return transport;  
	}  
	
	private synchronized void sendMailInternal() throws Exception {
		SMTPTransport smtpTransport = connectToSmtp(
				"", 587, email, token, false);
		try {
			MimeMessage msg = new MimeMessage(session);
			msg.setSender(new InternetAddress(email));
			msg.setSubject(subject);
			msg.setText(body, "utf-8", "html");
			if (recipients.indexOf(',') > 0)
				msg.setRecipients(Message.RecipientType.TO,
						InternetAddress.parse(recipients));
			else
				msg.setRecipient(Message.RecipientType.TO,
						new InternetAddress(recipients));
			smtpTransport.sendMessage(msg, msg.getAllRecipients());
		} finally {
			// Closed in finally, so the connection is released whether sending succeeded or threw.
			smtpTransport.close();
		}
	}

	/**
	 * Returns at once, and the outcome arrives later through listener. The lock covers only
	 * storing the fields and starting the token request, not the send itself.
	 */
	public synchronized void sendMail(final Activity activity, String subject, final String body,
			String recipients, OnResultListener listener) {
		this.subject = subject;
		this.body = body;
		this.recipients = recipients;
		this.listener=listener;

		init(activity);
	}
}
