/*
 * Encodes a DNS query with a single question as wire bytes.
 */
package app.dns;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsmessage.Question;
import org.minidns.record.Record;

/** A recursive A query in DNS wire format. */
public final class DnsQueryBuilder {
    /**
     * The reply carries the same id, so it can be matched to this query.
     */
    public static byte[] build(int id, String qname) {
        return DnsMessage.builder().setId(id).setRecursionDesired(true)
                .setQuestion(new Question(qname, Record.TYPE.A)).build().toArray();
    }
}
