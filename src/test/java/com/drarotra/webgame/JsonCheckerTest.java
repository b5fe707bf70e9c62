/*
 * Checks that JsonChecker.isUrlExists matches a URL only when it equals an entry of the gameurl
 * array exactly, and not a variant with a query or a shorter prefix.
 */
package com.drarotra.webgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class JsonCheckerTest {

    @Test
    public void findsOnlyAnExactUrlOfTheList() throws Exception {
        JSONObject list = new JSONObject("{\"gameurl\": [\"https://app.example/login.php\"]}");
        assertTrue(JsonChecker.isUrlExists(list, "https://app.example/login.php"));
        assertFalse(JsonChecker.isUrlExists(list, "https://app.example/login.php?x=1"));
        assertFalse(JsonChecker.isUrlExists(list, "https://app.example/"));
    }
}
