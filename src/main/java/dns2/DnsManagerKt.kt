/*
 * Toggles the DNS manager, then initializes it with a RemoteDnsConfig.
 */
package dns2

import dalsanex.ixrovik.dns.DnsManager

fun DnsManager.configure(enabled: Boolean) {
    DnsManager.setEnabled(enabled)
    DnsManager.init(RemoteDnsConfig())
}
