package ixrovik.dalsanex.netwrapper.dns;

import java.io.Serializable;

class HttpDnsModule implements Serializable{
    private static final long serialVersionUID = -3819944850781157444L;
    private String host;
    private String ip;
    private int ipSource;
    private int intype;
    private int ttl;
    private long savetime;
    private long inValidTime;

    public String getHost() {
        return host;
    }

    public long getInValidTime() {
        return inValidTime;
    }

    public int getIntype() {
        return intype;
    }

    public String getIp() {
        return ip;
    }

    public int getIpSource() {
        return ipSource;
    }

    public long getSavetime() {
        return savetime;
    }

    public int getTtl() {
        return ttl;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setInValidTime(long inValidTime) {
        this.inValidTime = inValidTime;
    }

    public void setIntype(int intype) {
        this.intype = intype;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIpSource(int ipSource) {
        this.ipSource = ipSource;
    }

    public void setSavetime(long savetime) {
        this.savetime = savetime;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }
}
