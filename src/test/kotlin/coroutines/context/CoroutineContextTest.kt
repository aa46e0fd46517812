package coroutines.context

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CoroutineContextTest {
  data class Key(val slot: String) : CoroutineKey

  data class El(val name: String, val slot: String) : CoroutineElement, Serializable {
    override val key: CoroutineKey get() = if (slot == "ctx") ContextKey else Key(slot)
    override fun toString() = name
  }

  private val a = El("a", "1")
  private val b = El("b", "2")
  private val c = El("c", "ctx")

  private fun <T> roundTrip(value: T): Any {
    val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(value) } }
    return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).readObject()
  }

  @Test fun combinesLooksUpAndPrintsElements() {
    assertSame(a, EmptyContext + a)
    val ab = a + b
    assertEquals("[a, b]", ab.toString())
    assertSame(b, ab[Key("2")])
    assertNull(ab[ContextKey])
    assertEquals("ab", ab.fold("") { acc, e -> acc + e })
  }

  @Test fun sameKeyReplacesAndContextKeyStaysOutermost() {
    assertEquals("[b, a2]", (a + b + El("a2", "1")).toString())
    assertEquals("[a, c]", (c + a).toString())
    assertEquals("[a, b, c]", (c + a + b).toString())
    assertEquals("[a, b, c]", (a + c + b).toString())
  }

  @Test fun minusKeyGoesDownToEmpty() {
    val abc = a + b + c
    assertEquals("[a, c]", abc.minusKey(Key("2")).toString())
    assertSame(abc, abc.minusKey(Key("none")))
    assertSame(EmptyContext, abc.minusKey(Key("1")).minusKey(Key("2")).minusKey(ContextKey))
  }

  @Test fun survivesSerialization() {
    val abc = a + b + c
    val back = roundTrip(abc)
    assertEquals(abc, back)
    assertEquals(abc.hashCode(), back.hashCode())
    assertEquals("[a, b, c]", back.toString())
    assertSame(EmptyContext, roundTrip(EmptyContext))
  }
}
