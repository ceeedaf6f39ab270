// Stand-in for Flutter's StandardMessageCodec: the in-process stand-in passes values as they are,
// so the codec only names itself.
package io.flutter.plugin.common

class StandardMessageCodec private constructor() {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}
