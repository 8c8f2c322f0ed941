/*
 * Mails crash reports and other text over SMTP from one shared instance that holds the application
 * context. report logs the throwable first, then builds the stack trace and sends it on a new
 * thread, so the caller never waits on the network. sendMail reads every server setting through
 * setting, which prefers a system property of the same name over the string resource. A null
 * context is accepted only after getInstance has run once.
 */
package ru.meltario;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import ru.meltario.baseapp.R;

/**
 * Sends crash reports and user feedback as mail through SMTP. The server and the address come from
 * the strings crash_smtp_host, crash_smtp_port and crash_mail_to; system properties of the same
 * names take their place.
 */
public class CrashReporter {
    /**
     * Set once by the first getInstance call and kept for the process; isInit reports whether that
     * has happened.
     */
    private static CrashReporter instance;
    private final Context context;

    private CrashReporter(Context context) {
        this.context = context;
    }

    public static synchronized CrashReporter getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the given one, so this process-long
            // singleton does not keep an activity alive.
            instance = new CrashReporter(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isInit() {
        return instance != null;
    }

    /**
     * Logs the error and mails its stack trace on a thread of its own.
     */
    public static void report(Context context, final Throwable t) {
        Log.e(t);
        // With a null context the existing instance is used. If none was ever made, the error is
        // only logged and no mail goes out. A non-null context never replaces an instance that
        // already exists.
        final CrashReporter reporter = context == null ? instance : getInstance(context);
        if (reporter == null) {
            return;
        }
        // Transport.send blocks on the network for up to the timeouts below, so it runs here and
        // not on the calling thread.
        new Thread() {
            @Override
            public void run() {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                try {
                    // The subject becomes "CRASH: " plus the package name plus a space and
                    // t.toString(). A MessagingException is logged, not rethrown, since nothing
                    // waits on this thread.
                    reporter.sendMail("CRASH: ", " " + t, trace.toString());
                } catch (MessagingException e) {
                    Log.e(e);
                }
            }
        }.start();
    }

    private String setting(String name, int resId) {
        // System.getProperty returns the resource string only when no property of that name is
        // set, so a property overrides the packaged value.
        return System.getProperty(name, context.getString(resId));
    }

    public void sendMail(String subject, String extra, String body) throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", setting("crash_smtp_host", R.string.crash_smtp_host));
        props.put("mail.smtp.port", setting("crash_smtp_port", R.string.crash_smtp_port));
        // JavaMail reads both timeouts in milliseconds, so connecting and each read give up after
        // ten seconds.
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        String to = setting("crash_mail_to", R.string.crash_mail_to);
        // The one configured address is used as both sender and recipient.
        message.setFrom(new InternetAddress(to));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject + context.getPackageName() + extra, "utf-8");
        message.setText(body, "utf-8");
        Transport.send(message);
    }
}
