// Stand-in for Cloud Firestore's @ServerTimestamp annotation (com.google.firebase.firestore.ServerTimestamp),
// written for this project; it is not the library's code. It only marks a Timestamp/Date field that the
// server fills when the value is null; there is no Firestore server here, so nothing acts on it.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ServerTimestamp {
}
