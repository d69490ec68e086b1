/*
 * A user whose nickname is "taken_one" is created directly through the server's users endpoint.
 * The validator must then refuse "Taken_One" as already existing and accept "free_one".
 * NicknameValidatorTest.validate waits for each answer.
 */
package de.belvezo.messenger.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.common.NicknameValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NicknameServerCheckTest extends ServerTest {


    @Test
    public void aNicknameTakenOnTheServerIsRefused() throws Exception {
        http("POST", "users", "{\"userName\":\"4915100000009\",\"name\":\"Taken\",\"nickname\":\"taken_one\",\"publicly\":false,\"subscription\":false}");

        // The refusal of "Taken_One" requires the server check to match the nickname regardless of
        // case.
        assertEquals((Integer) R.string.nickname_already_exists, NicknameValidatorTest.validate("Taken_One"));
        assertNull(NicknameValidatorTest.validate("free_one"));
    }

}
