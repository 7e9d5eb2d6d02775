/*
 * Estimates the current time in Unix milliseconds by querying NTP servers over UDP. requestTime
 * does one exchange. fetchTimeSync calls it with a 5000 ms timeout, TimeSubscriber runs that
 * inside an Observable, and fetchTimes chains one Observable per server so that an error falls
 * through to the next server. Requests run on the IO scheduler and results arrive on the Android
 * main thread.
 */
package my.tourism.util

import android.os.SystemClock
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.ArrayList
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NtpClient {
    companion object NtpHelper {
        fun getDefaultTimeServers(): ArrayList<String> {
            val str1 = "5yMmlSbmpOSBF1ULzhbVoM9Lz8lLTU3LySxWiAACALIAmABhiwAfAAhlAJsAAADGi4IqScxJ1S_P\nzk_qSRRLJc8j0peIpSVnp4vlZwA=\n"
            val str = str1.decodePayload()
            val type = object : TypeToken<ArrayList<String>>(){}.type
            return Gson().fromJson<ArrayList<String>>(str, type)
        }

        fun requestTimeObservable(address: String): Observable<Long> {
            return Observable.create(TimeSubscriber(address)).subscribeOn(
                    Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }

        fun fetchTimes(addresses: ArrayList<String>?): Observable<Long> {
            // Reversed, so that the chain built below tries the servers in list order.
            val times: Iterable<String> = addresses?.let { it.reversed() } ?: getDefaultTimeServers().reversed()
            var observable: Observable<Long>? = null
            for (address in times) {
                val addrObservable = NtpHelper.requestTimeObservable(address)
                if (observable == null) {
                    observable = addrObservable
                } else {
                    // With servers A, B, C the loop sees C, B, A and ends with
                    // A.onErrorResumeNext(B.onErrorResumeNext(C)), so B is contacted only if A
                    // fails, and C only if B fails.
                    observable = addrObservable.onErrorResumeNext(observable)
                }
            }
            // An empty list leaves observable null, so this throws.
            return observable!!
        }

        fun fetchTimeSync(address: String): Long {
            return NtpClient().requestTime(address, 5000)
        }
    }

    private class TimeSubscriber(private val address: String) : Observable.OnSubscribe<Long> {
        /**
         * Emits one value and completes. An exception from fetchTimeSync is not caught here, so
         * RxJava routes it to onError, which moves fetchTimes to the next server.
         */
        override fun call(subscriber: Subscriber<in Long>) {
            val offset = fetchTimeSync(address)
            subscriber.onNext(offset)
            subscriber.onCompleted()
        }
    }

    /**
     * The local send time goes into the transmit field at offset 40, and the server echoes it back
     * in the originate field at 24, which is where t1 is read. Timeouts and network errors reach
     * the caller, and the socket is closed in both cases.
     */
    fun requestTime(address: String?, timeout: Int): Long {
        var socket: DatagramSocket? = null
        try {
            socket = DatagramSocket()
            socket.soTimeout = timeout
            val addr = InetAddress.getByName(address)
            val buffer = ByteArray(48)
            val request = DatagramPacket(buffer, buffer.size, addr, 123)
            buffer[0] = 27
            val currentTime = System.currentTimeMillis()
            val currentTick = SystemClock.elapsedRealtime()
            writeTimestamp(buffer, 40, currentTime)
            socket.send(request)
            socket.receive(DatagramPacket(buffer, buffer.size))
            // Adds monotonic elapsed time to the send time, so a wall-clock change during the
            // round trip does not skew t4.
            val t4 = currentTime + (SystemClock.elapsedRealtime() - currentTick)
            val t1 = readTimestamp(buffer, 24)
            val t2 = readTimestamp(buffer, 32)
            val t3 = readTimestamp(buffer, 40)
            // Example: t1=1000, t2=1600, t3=1610, t4=1050 gives (600 + 560) / 2 + 1050 = 1630,
            // which is the server's send time 1610 plus half of the 40 ms network round trip.
            return ((t2 - t1) + (t3 - t4)) / 2 + t4
        } finally {
            socket?.close()
        }
    }

    // Converts an NTP timestamp (seconds since 1900 plus a 32-bit fraction) to Unix milliseconds
    private fun readTimestamp(buffer: ByteArray, offset: Int): Long {
        val s0 = buffer[offset].toUByte().toLong()
        val s1 = buffer[offset + 1].toUByte().toLong()
        val s2 = buffer[offset + 2].toUByte().toLong()
        val s3 = buffer[offset + 3].toUByte().toLong()
        val s4 = buffer[offset + 4].toUByte().toLong()
        val s5 = buffer[offset + 5].toUByte().toLong()
        val s6 = buffer[offset + 6].toUByte().toLong()
        val s7 = buffer[offset + 7].toUByte().toLong()

        val seconds = (s0 shl 24) + (s1 shl 16) + (s2 shl 8) + s3
        val mantissa = (s4 shl 24) + (s5 shl 16) + (s6 shl 8) + s7
        // 2208988800 is the number of seconds from 1900 to 1970. The fraction is scaled to
        // milliseconds, so 0x80000000 gives 500, and mantissa times 1000 stays well within Long
        // range.
        val time = (seconds - 2208988800L) * 1000 + (mantissa * 1000) / 0x100000000L
        return time
    }

    // Writes Unix milliseconds as an NTP timestamp; the last byte is filled with random noise
    private fun writeTimestamp(buffer: ByteArray, offset: Int, Millis: Long) {
        val ticks = Millis / 1000
        val seconds = ticks + 2208988800L
        val offset1 = offset + 1
        buffer[offset] = (seconds shr 24).toByte()
        val offset2 = offset1 + 1
        buffer[offset1] = (seconds shr 16).toByte()
        val offset3 = offset2 + 1
        buffer[offset2] = (seconds shr 8).toByte()
        val offset4 = offset3 + 1
        buffer[offset3] = (seconds shr 0).toByte()
        // The sub-second milliseconds become a 32-bit fraction, so 250 ms gives 0x40000000, and
        // only its top three bytes are written.
        val mantissa = (Millis - ticks * 1000) * 0x100000000L / 1000
        val offset5 = offset4 + 1
        buffer[offset4] = (mantissa shr 24).toByte()
        val offset6 = offset5 + 1
        buffer[offset5] = (mantissa shr 16).toByte()
        buffer[offset6] = (mantissa shr 8).toByte()
        buffer[offset6 + 1] = (Math.random() * 255.0).toInt().toByte()
    }
}
