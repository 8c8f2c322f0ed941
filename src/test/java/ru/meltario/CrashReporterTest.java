package ru.meltario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private GreenMail mail;

    @Before
    public void startMail() {
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        System.setProperty("crash_smtp_host", "127.0.0.1");
        System.setProperty("crash_smtp_port", "" + mail.getSmtp().getPort());
        System.setProperty("crash_mail_to", "reports@sputnik.test");
    }

    @After
    public void stopMail() {
        mail.stop();
    }

    @Test
    public void feedbackMailArrives() throws Exception {
        CrashReporter.getInstance(RuntimeEnvironment.getApplication())
                .sendMail("USER FEEDBACK: ", "", "EMAIL: user@test\n MESSAGE: Привет");
        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("USER FEEDBACK: me.taltato.sputnik", messages[0].getSubject());
        assertEquals("reports@sputnik.test", messages[0].getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(messages[0]).contains("Привет") || messages[0].getContent().toString().contains("Привет"));
    }

    @Test
    public void reportMailsTheStackTrace() throws Exception {
        CrashReporter.report(RuntimeEnvironment.getApplication(), new IllegalStateException("broken"));
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage message = mail.getReceivedMessages()[0];
        assertTrue(message.getSubject().contains("IllegalStateException: broken"));
        assertTrue(message.getContent().toString().contains("CrashReporterTest"));
    }
}
