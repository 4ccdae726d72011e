// Stand-in for Tika's external parser: reads the external program's output, one "name: value"
// line each, into the metadata.
package org.apache.tika.parser.external

import java.io.InputStream
import org.apache.tika.metadata.Metadata

class ExternalParser {
    companion object {
        fun c(parser: ExternalParser?, stream: InputStream?, metadata: Metadata?) {
            stream!!.bufferedReader().forEachLine { line ->
                val at = line.indexOf(": ")
                if (at > 0) metadata!!.set(line.substring(0, at), line.substring(at + 2))
            }
        }
    }
}
