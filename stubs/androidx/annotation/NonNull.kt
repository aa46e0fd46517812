// Stands in for AndroidX's androidx.annotation.NonNull.
package androidx.annotation

annotation class NonNull
