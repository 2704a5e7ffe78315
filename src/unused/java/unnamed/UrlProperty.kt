/*
 * Property reference for a local variable named url, with the signature <v#0>, whose get delegates
 * to its getter's call.
 */
package unnamed

import kotlin.jvm.internal.CallableReference

open class UrlProperty(
  receiver: Any?,
  owner: Class<*>,
  name: String,
  signature: String,
  flags: Int,
) : LocalPropertyReference(receiver, owner, name, signature, flags) {
  constructor(owner: Class<*>) : this(
    CallableReference.NO_RECEIVER,
    owner,
    "url",
    "<v#0>",
    0,
  )

  override fun get(): Any? = getter.call()
}
