/*
 * A marker annotation that is recorded in class files but not kept for runtime reflection.
 */
package co.gartelor.sdk.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface GartelorInternalSdkApi {

}
