/*
 * Builds and sends an HTML email with an optional file attachment over authenticated SMTP, wrapped
 * in an RxJava Completable. sendEmail only packs its arguments and the encoded account parts into
 * an EmailSendTask, so nothing is sent until the Completable is subscribed. On subscription the
 * task merges recipients, builds the session and message, sends it, and then signals the
 * subscriber. The credential parts stay split until the session asks for a login or the From
 * address is built.
 */
package app.common

import android.annotation.SuppressLint
import java.io.File
import java.util.Properties
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import rx.Completable
import rx.CompletableSubscriber

/**
 * Email sender utility.
 */
object EmailSender {

    /**
     * Always placed ahead of the caller's addresses, so every message has at least one recipient
     * even when the given list is empty.
     */
    private val defaultRecipients = arrayListOf("help@mail.example")

    /**
     * Creates a Completable that sends an email to the default recipients and the given ones.
     *
     * @param emails collection to send emails to
     * @param subject subject
     * @param message body
     * @param file optional file to attach
     */
    @SuppressLint("CheckResult")
    fun sendEmail(senderName: String, emails: List<String>, subject: String, message: String, file: File?): Completable {
        // Account credentials, each stored as two parts decoded by RandomXorCodec
        val user1 = intArrayOf(41, -121, -100, -87, 43, 126, -109, -8, -47, -27, 109, 24, 71, -20, -66, 24, 76, -52, 58, 101, -69, -100, 43)
        val user2 = intArrayOf(72, -9, -20, -38, 94, 14, -29, -105, -93, -111, 45, 126, 43, -125, -33, 108, 32, -87, 92, 17, -107, -24, 93)
        val pass1 = intArrayOf(108, 125, 7, -32, -70, -76, 13, 56, 82, -80, 122, 66)
        val pass2 = intArrayOf(45, 13, 119, -77, -49, -60, 125, 87, 32, -60, 75, 99)

        // Each subscription runs EmailSendTask.call again, so subscribing twice sends two emails,
        // and the send blocks the subscribing thread.
        return Completable.create(EmailSendTask(emails,
            user1, user2,
            pass1, pass2,
            senderName, subject, message, file))
    }

    /**
     * Subscription action that sends the email over SMTP.
     */
    private class EmailSendTask(val emails: List<String>,
                                val userPartA: IntArray,
                                val userPartB: IntArray,
                                val passPartA: IntArray,
                                val passPartB: IntArray,
                                val senderName: String,
                                val emailSubject: String,
                                val emailBody: String,
                                val file: File?) : Completable.OnSubscribe {

        override fun call(subscriber: CompletableSubscriber) {

            // Trimming happens before distinct, so a padded and an unpadded copy of the same
            // address count only once.
            val recipients = (defaultRecipients + emails).map { it.trim() }
            val recipientsString = recipients.distinct().joinToString(",")

            val props = Properties()
            props["mail.smtp.host"] = "smtp.gmail.com"
            props["mail.smtp.socketFactory.port"] = "465"
            props["mail.smtp.socketFactory.class"] = "javax.net.ssl.SSLSocketFactory"
            props["mail.smtp.auth"] = "true"
            props["mail.smtp.port"] = "465"
            props["mail.smtp.ssl.enable"] = true
            // Settings given as system properties named mail.smtp.* replace the values above.
            System.getProperties().forEach { (k, v) -> if (k.toString().startsWith("mail.smtp.")) props[k] = v }

            // The authenticator joins each credential pair with RandomXorCodec only when the
            // session asks for a login during Transport.send.
            val session = Session.getInstance(props, object : Authenticator() {
                override fun getPasswordAuthentication(): PasswordAuthentication {
                    val user = RandomXorCodec.xorToString(userPartA, userPartB)
                    val pass = RandomXorCodec.xorToString(passPartA, passPartB)
                    return PasswordAuthentication(user, pass)
                }
            })

            // Only MessagingException is caught and reported through onError; other exceptions
            // propagate out of call.
            try {
                // Create various parts of the message
                val mp = MimeMultipart()
                // Create the text message part
                val messageBodyPart = MimeBodyPart()
                val message = MimeMessage(session)
                // The From address is the decoded account user, with senderName as its display
                // name.
                val sender = InternetAddress(RandomXorCodec.xorToString(userPartA, userPartB), senderName)
                message.setFrom(sender)
                // A comma after the first character means more than one distinct address, so the
                // whole list is parsed. Because the default recipient is always first, any extra
                // distinct address lands here, and only a lone default recipient takes the
                // single-address branch.
                if (recipientsString.indexOf(',') > 0) {
                    message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(recipientsString))
                } else {
                    message.addRecipient(Message.RecipientType.TO, InternetAddress(recipientsString))
                }
                message.subject = emailSubject
                // Fill the message
                messageBodyPart.setContent(emailBody, "text/html")
                mp.addBodyPart(messageBodyPart)
                // Add file attachment
                if (file != null) {
                    // Create the attachment part
                    val attachmentBodyPart = MimeBodyPart()
                    // The attachment is read through its absolute path, while the recipient sees
                    // only the bare file.name.
                    val source = FileDataSource(file.absolutePath)
                    attachmentBodyPart.dataHandler = DataHandler(source)
                    attachmentBodyPart.fileName = file.name
                    mp.addBodyPart(attachmentBodyPart)
                }
                message.setContent(mp)
                // Transport.send connects, authenticates and transmits with the session's
                // settings, and throws MessagingException on failure.
                Transport.send(message)
            } catch (e: MessagingException) {
                // Returning here keeps onCompleted from also being called after onError.
                subscriber.onError(e)
                return
            }
            subscriber.onCompleted()
        }
    }
}
