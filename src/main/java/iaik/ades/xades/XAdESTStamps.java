/*
 * Sorts the time-stamps of one XAdES signature into sets by kind, each gathered through XAdESUtil
 * when constructed. The reference time-stamps are split: those wrapping a SigAndRefsTimeStamp go
 * into their own set, and the rest stay in the refs-only set.
 */
package iaik.ades.xades;

import iaik.ades.TimeStamp;
import iaik.xml.crypto.xades.SigAndRefsTimeStamp;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.HashSet;
import java.util.Set;

public class XAdESTStamps implements XAdESTimeStamps {
  
  private Set<TimeStamp> sigTs = null;
  private Set<TimeStamp> archTs = null;
  private Set<TimeStamp> refsTs = null;
  private Set<TimeStamp> sigAndRefsTs = new HashSet<TimeStamp>();
  private Set<TimeStamp> allDataTs = null;
  private Set<TimeStamp> indivDataTs = null;
  
    public XAdESTStamps(XAdESSignature sig) {
      sigTs = XAdESUtil.getSignatureTimeStamps(sig);
      archTs = XAdESUtil.getArchiveTimeStamps(sig);
      refsTs = XAdESUtil.getRefTimeStamps(sig);
      // Matches are collected first and removed after the loop, because removing from refsTs while
      // iterating it would throw ConcurrentModificationException.
      for (TimeStamp ts : refsTs) {
        if (ts.getTimeStamp() instanceof SigAndRefsTimeStamp) {
          sigAndRefsTs.add(ts);
        }
      }
      refsTs.removeAll(sigAndRefsTs);
      allDataTs = XAdESUtil.getAllDataObjTimeStamps(sig);
      indivDataTs = XAdESUtil.getIndivDataObjTimeStamps(sig);
    }
    
    public Set<TimeStamp> getArchiveTimeStamps() {
      return archTs;
    }

    public Set<TimeStamp> getSignatureTimeStamps() {
      return sigTs;
    }    

    public Set<TimeStamp> getSigAndRefsTimeStamps() {
      return sigAndRefsTs;
    }

    public Set<TimeStamp> getRefsOnlyTimeStamps() {
      return refsTs;
    }    
    
    public Set<TimeStamp> getAllDataObjectsTimeStamps() {
      return allDataTs;
    }
    
    public Set<TimeStamp> getIndividualDataObjectsTimeStamps() {      
      // Returns a copy, so callers may change it without affecting this object, unlike the other
      // getters, which return the stored sets themselves.
      return new HashSet<TimeStamp>(indivDataTs);
    }
    
}
