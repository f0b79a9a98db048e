/*
 * Opens MainActivity over imported data through MainActivityTest's start and pick helpers and
 * navigates to About. It then checks the version text, the link handling of the privacy text, and
 * the intents fired by three buttons. The contact and share buttons wrap their intent in a
 * chooser, so the test reads the inner intent from EXTRA_INTENT.
 */
package ar.com.talmedex.akoko.fragment;

import android.content.Intent;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.TestSupport;
import ar.com.talmedex.akoko.activity.MainActivity;

import static ar.com.talmedex.akoko.activity.MainActivityTest.pick;
import static ar.com.talmedex.akoko.activity.MainActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /**
     * Data string expected from the donate button's view intent.
     */
    private static final String STORE = "market://details?id=ar.com.example.akoko.donated";

    /**
     * Clicks, idles the main looper so the handler runs, then takes the started intent from the
     * shadow queue.
     */
    private static Intent click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** About shows the data version and its buttons open the store, a mail and a share with the right content. */
    @Test
    public void aboutShowsVersionAndFiresItsIntents() throws Exception {
        TestSupport.importData(RuntimeEnvironment.getApplication());
        MainActivity a = start(true);
        pick(a, R.id.nav_about);

        // The version shown is the one stored by the import, not the app's version name.
        assertEquals("2026.12.1", ((TextView) a.findViewById(R.id.tv_about_version_value)).getText().toString());
        // LinkMovementMethod makes the links in the privacy text respond to taps.
        assertTrue(((TextView) a.findViewById(R.id.tv_privacy_policy)).getMovementMethod() instanceof LinkMovementMethod);

        Intent store = click(a, R.id.btn_about_donated);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());

        Intent mail = click(a, R.id.btn_about_contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent uses a bare mailto: with the address in EXTRA_EMAIL, and the app version
        // in the subject and body.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{a.getString(R.string.contact_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("(3.2.2)"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("v3.2.2/30018"));

        Intent share = click(a, R.id.btn_about_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("https://www.example.com/akoko"));
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=ar.com.example.akoko"));
    }
}
