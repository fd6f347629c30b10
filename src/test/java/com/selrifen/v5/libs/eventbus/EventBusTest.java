/*
 * Exercises the EventBus's dispatch by tag and parameter type. Only methods marked @Subscriber
 * receive posts, each only for its own tag and only when the posted value fits its parameter. Two
 * registered objects each get every matching event once.
 */
package com.selrifen.v5.libs.eventbus;

import static org.junit.Assert.assertEquals;

import com.selrifen.v5.model.GMOUserLoginResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventBusTest {

    static class Game {
        final List<Object> received = new ArrayList<>();

        @Subscriber(tag = "LoginSuccess")
        void onLogin(GMOUserLoginResult result) {
            received.add("login:" + result.getUserName());
        }

        @Subscriber(tag = "LoginError")
        void onLoginError(String message) {
            received.add("error:" + message);
        }

        @Subscriber(tag = "FloatButtonOnClick")
        void onFloatClick(int position) {
            received.add("float:" + position);
        }

        void onUnmarked(String message) {
            received.add("unmarked:" + message);
        }
    }

    @Test
    public void deliversByTagAndTypeOnlyToMatchingSubscribers() {
        Game game = new Game();
        Game other = new Game();
        EventBus.getDefault().register(game);
        // Registering the same object a second time must not double its deliveries: the expected
        // list has each event once.
        EventBus.getDefault().register(game);
        EventBus.getDefault().register(other);

        GMOUserLoginResult result = new GMOUserLoginResult();
        result.setUserName("alice");
        EventBus.getDefault().post(result, "LoginSuccess");
        EventBus.getDefault().post("offline", "LoginError");
        // The boxed Integer from post reaches a method whose parameter is the primitive int.
        EventBus.getDefault().post(3, "FloatButtonOnClick");
        // A String on the float tag fits no parameter there, and "EventLogout" has no subscriber
        // here, so neither post adds an entry.
        EventBus.getDefault().post("wrong type", "FloatButtonOnClick");
        EventBus.getDefault().post("nobody", "EventLogout");

        assertEquals(List.of("login:alice", "error:offline", "float:3"), game.received);
        assertEquals(game.received, other.received);
    }
}
