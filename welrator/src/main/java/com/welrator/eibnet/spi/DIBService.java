/*
 * Holds the supported-services list of a DIB as a map from service ID to version, and converts it
 * to and from its wire form. The nested Definition reads pairs of unsigned bytes until the parent
 * DIB's stated length is used up. It writes every map entry back as a byte pair and reports the
 * size as two bytes per entry. addService and getServiceVersion work on the same map, with version
 * 0 meaning the service is absent.
 */
package com.welrator.eibnet.spi;

import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DIB Service.
 */
public class DIBService extends EibNetPayloadBase
{
    public static final int SID_Core             =2;
    public static final int SID_DeviceManagement =3;
    public static final int SID_Tunneling        =4;
    public static final int SID_Routing          =5;
    public static final int SID_RemoteLogging    =6;
    public static final int SID_RemoteConf       =7;
    public static final int SID_ObjectServer     =8;

    /**
     * Keyed by service ID, with the version as value; as a HashMap it gives write and toString its
     * entries in no fixed order.
     */
    protected Map<Integer, Integer> services=new HashMap<Integer, Integer>(7);


    protected static class Definition extends PayloadDef
    {
        protected Definition()
        {
            // No member definitions are passed, because read, write and getSize below handle the
            // body themselves.
            super("Service", DIBService.class, new PayloadMemberDef[0]);
        }

        @Override
        public Payload newPayload()
        {
            return new DIBService();
        }

        @Override
        public void write(Payload payload, DataOutput out) throws IOException
        {
            DIBService p =(DIBService)payload;

            Iterator<Map.Entry<Integer, Integer>> iter=p.services.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<Integer, Integer> entry=iter.next();
                // writeByte keeps only the low eight bits, so IDs and versions above 255 are cut
                // down on output.
                out.writeByte(entry.getKey());
                out.writeByte(entry.getValue());
            }
        }

        @Override
        public Payload read(DataInput in, int available, Payload parentPayload, Payload payload) throws IOException
        {
            DIBService p =(DIBService)payload;
            DIBPayload hdr = (DIBPayload)parentPayload;

            // The parent's totalLen counts the two-byte DIB header, so that is removed first; e.g.
            // totalLen 8 leaves 6 bytes, read as three pairs.
            int len = hdr.totalLen-2;//header = 2 octets
            // Clearing first makes a reused payload hold only the services from this read.
            p.services.clear();
            while (len>=2)
            {
                Integer sid = in.readUnsignedByte();
                Integer ver = in.readUnsignedByte();
                // A repeated service ID overwrites its earlier version, so the map can end up with
                // fewer entries than pairs read, and getSize then reports less than was read.
                p.services.put(sid,ver);
                len-=2;
            }
            // An odd remainder is skipped so the stream stays aligned for what follows; e.g.
            // totalLen 7 gives 5 bytes, which is two pairs and one skipped byte.
            if (len>0) //skip unknown data
                in.skipBytes(len);

            return payload;
        }

        @Override
        public int getSize(Payload payload)
        {
            if (payload==null)
                return -1;

            DIBService p =(DIBService)payload;
            // Counts the body only, not the DIB header; e.g. three services give 6.
            return p.services.size() *2;
        }

        @Override
        public String toString(Payload payload)
        {
            StringBuilder res = new StringBuilder();
            res.append(getPayloadName());
            res.append("[ ");

            DIBService p =(DIBService)payload;
            Iterator<Map.Entry<Integer, Integer>> iter=p.services.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<Integer, Integer> entry=iter.next();
                // Only four IDs have names here; every other ID, including the other constants of
                // this class, prints as Unknown with its hex value.
                switch (entry.getKey())
                {
                case SID_Core:
                    res.append("Core");
                    break;
                case SID_DeviceManagement:
                    res.append("DeviceManagement");
                    break;
                case SID_Tunneling:
                    res.append("Tunneling");
                    break;
                case SID_Routing:
                    res.append("Routing");
                    break;
                default:
                    res.append("Unknown<0x").append(Integer.toHexString(entry.getKey())).append(">");
                    break;
                }
                res.append("=");
                res.append(entry.getValue());
                // The separator goes only between entries; the break just ends the loop after the
                // last one.
                if (iter.hasNext())
                    res.append(", ");
                else
                    break;
            }

            res.append(" ]");
            return res.toString();
        }
    }

    public static final PayloadDef def=new Definition();
    @Override
    public PayloadDef getDef()
    {
        return def;
    }

    public int getServiceVersion(int sid)
    {
        // The null check guards the unboxing, so an unknown ID yields 0 rather than an exception.
        Integer ver = services.get(sid);
        if (ver!=null)
            return ver;

        return 0;
    }

    public void addService(int sid, int ver)
    {
        // A version of zero or below removes the entry, so a stored service always has a positive
        // version.
        if (ver>0)
            services.put(sid,ver);
        else
            services.remove(sid);
    }
}
