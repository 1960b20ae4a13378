/*
 * Builds a Gson that leaves out final, transient and static fields when serializing and parsing.
 */
package csu.org.dependency.volley;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public class GsonFactory {
    public static Gson create2() {
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
    }
}
