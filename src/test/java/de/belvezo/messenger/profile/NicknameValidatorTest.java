/*
 * Malformed nicknames must be refused with nickname_invalid_format, and a well-formed one
 * accepted. validate turns NicknameValidator's callback into a blocking call, and the server check
 * test uses it too.
 */
package de.belvezo.messenger.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.common.NicknameValidator;
import de.belvezo.messenger.coroutine.CoroutineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NicknameValidatorTest extends ServerTest {


    @Test
    public void formatIsCheckedBeforeTheServerIsAsked() throws Exception {
        // The bad cases: null, two characters, 31 characters, a dot, a space and a non-ASCII
        // letter; "Ab_1-x" shows that capitals, digits, underscore and hyphen pass at length 6.
        for (String bad : new String[]{null, "ab", "a".repeat(31), "anna.b", "anna b", "änna"}) {
            assertEquals(bad, (Integer) R.string.nickname_invalid_format, validate(bad));
        }
        assertNull(validate("Ab_1-x"));
    }


    /** The result of validate, which arrives on another thread once the server has answered. */
    static Integer validate(String nickname) throws InterruptedException {
        // The last check's coroutine ends just after it answers; one more is not launched until then.
        while (CoroutineManager.INSTANCE.isRunning("NicknameCheckCoroutine")) {
            Thread.sleep(10);
        }
        // The callback's answer crosses threads through this queue; "valid" stands for a null
        // error, since LinkedBlockingQueue refuses null elements.
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        new NicknameValidator().validate(nickname, error -> {
            result.add(error == null ? "valid" : error);
            return null;
        });
        // The wait is capped at ten seconds; a String answer comes back as null, meaning valid.
        Object answer = result.poll(10, TimeUnit.SECONDS);
        if (answer == null) {
            throw new AssertionError("no answer for " + nickname);
        }
        return answer instanceof Integer ? (Integer) answer : null;
    }
}
