package a.g

private class d(
        private val input: CharSequence,
        private val b: Int,
        private val c_3: Int,
        private val getNextMatch: CharSequence.(currentIndex: Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        private var b: Int = -1 // -1 for unknown, 0 for done, 1 for continue
        private var e_3: IntRange? = null
        private var f = 0
        private var c = this@d.b.coerceIn(0, input.length)
        private var d_3 = c

        // Computes the next range and the new state
        private fun b() {
            if (d_3 < 0) {
                b = 0
                e_3 = null
            } else {
                if (c_3 > 0 && ++f >= c_3 || d_3 > input.length) {
                    e_3 = c..input.lastIndex
                    d_3 = -1
                } else {
                    val match = input.getNextMatch(d_3)
                    if (match == null) {
                        e_3 = c..input.lastIndex
                        d_3 = -1
                    } else {
                        val (index, length) = match
                        e_3 = c until index
                        c = index + length
                        d_3 = c + if (length == 0) 1 else 0
                    }
                }
                b = 1
            }
        }

        override fun hasNext(): Boolean {
            if (b == -1)
                b()
            return b == 1
        }

        override fun next(): IntRange {
            if (b == -1)
                b()
            if (b == 0)
                throw NoSuchElementException()
            val result = e_3 as IntRange
            e_3 = null
            b = -1
            return result
        }
    }
}
