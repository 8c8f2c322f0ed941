/*
 * Checks that CrashReporter.report mails an exception. A GreenMail server is started before each
 * test and stopped after it. The test waits for one message and checks its recipient, its subject
 * and its body.
 */
package ru.meltario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.mail.internet.MimeMessage;

import me.taltato.sputnik.Background;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private GreenMail mail;

    @Before
    public void startMail() {
        mail = Background.startMail();
    }

    @After
    public void stopMail() {
        mail.stop();
    }

    @Test
    public void reportMailsTheStackTrace() throws Exception {
        CrashReporter.report(RuntimeEnvironment.getApplication(), new IllegalStateException("broken"));
        // waitForIncomingEmail returns false unless at least one message arrives within 10000 ms,
        // and that fails the test.
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage message = mail.getReceivedMessages()[0];
        assertEquals("reports@sputnik.test", message.getAllRecipients()[0].toString());
        assertTrue(message.getSubject().contains("IllegalStateException: broken"));
        // The body must hold the stack trace. Its frames name this test class because the
        // exception is created here.
        assertTrue(message.getContent().toString().contains("CrashReporterTest"));
    }
}
