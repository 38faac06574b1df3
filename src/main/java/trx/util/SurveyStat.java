/*
 * Accumulates hit counts and summed times for a survey, with a nested SurveyStat for each page and
 * a visit count for each user. addPage feeds both the page map and a flat timing list, while
 * setInfoFromDB fills the name and event fields from a database lookup keyed by the id. addPage
 * never changes the parent's own hits or time, so callers update those separately through incHits
 * and addTime.
 */
package trx.util;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import trx.util.db.DBConnectionFactory;

/**
 * A POJO that represents the statistics for a survey or a page in a survey.
 */

public class SurveyStat implements Serializable
{
    String id;

    int hits;
    long time;

    /**
     * Maps a page name to its own SurveyStat, whose hits and time are that page's totals.
     */
    HashMap pages;
    /**
     * Maps a user id to that user's visit count, stored as a decimal string rather than a number.
     */
    HashMap users;

    String name;
    String eventName;
    String eventLabel;

		/**
		 * Holds one colon-joined string per addPage call, in call order, so repeated visits to the
		 * same page appear more than once.
		 */
		Vector pageTimings;

    public SurveyStat(String id)
    {
        this.id = id;
        this.hits = 0;
        this.time = 0;
        this.name="";
        this.eventName="";
        this.eventLabel="";
        this.pages = new HashMap();
        this.users = new HashMap();
				this.pageTimings = new Vector();
    }

		public Vector getPageTimings() {
				return this.pageTimings;
		}
    public String getEventName()
    {
        return this.eventName;
    }

    public void setEventName(String eventName)
    {
        this.eventName=eventName;
    }

    public String getEventLabel()
    {
        return this.eventLabel;
    }

    public void setEventLabel(String eventLabel)
    {
        this.eventLabel=eventLabel;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name=name;
    }

    public void incHits()
    {
        this.hits++;
    }

    public void addTime(int time)
    {
        this.time+=time;
    }

    /**
     * Calling addPage("p1", 30, "u7", "t") twice leaves page p1 with hits 2 and time 60, and
     * appends two "p1:30:t:u7" entries to pageTimings.
     */
    public void addPage(String pageName, int pageTime, String trxid, String tm)
    {
        SurveyStat ss=null;

        //create the page stat the first time the page is seen
        if(!pages.containsKey(pageName))
        {
          ss = new SurveyStat(pageName);
        }
        else{
         ss =(SurveyStat)pages.get(pageName);
        }
        //gather some stats on each page.
        ss.incHits();
        ss.addTime(pageTime);

        //add or update this page.
        pages.put(pageName,ss);

				// add this to the vector of pageTimings
				pageTimings.add(pageName+":"+pageTime+":"+tm+":"+trxid);
    }

    public SurveyStat getPage(String pageName)
    {
        return (SurveyStat) pages.get(pageName);
    }

    public HashMap getPages()
    {
        return this.pages;
    }

    public int getNumPages()
    {
        return this.pages.size();
    }


    public int getHits()
    {
        return this.hits;
    }

    /**
     * Integer division of the summed time by hits, so a time of 70 over 3 hits gives 23; hits must
     * be above zero, or the division throws ArithmeticException.
     */
    public long getAveTime()
    {
        return this.time/this.hits;
    }

    public long getTime()
    {
        return this.time;
    }

    /**
     * The first call for an id stores "1"; each later call parses the stored string, adds one and
     * writes the result back as a string.
     */
    public void addUser(String trxid)
    {
        int cnt=1;

        if(this.users.containsKey(trxid))
        {
          cnt = Integer.parseInt((String) users.get(trxid));
          cnt++;
        }

        this.users.put(trxid,String.valueOf(cnt));
    }

    public String[] getUsers()
    {
      return (String[]) this.users.keySet().toArray(new String[0]);
    }

    public int getNumUsers()
    {
        return this.users.size();
    }

    /**
     * This method does a DB lookup to enrich the SurveyStat object with name,event info, etc.
     */
    public void setInfoFromDB()
    {

        Logger log = new Logger("setInfo");

        Connection conn=null;
        String mySql = "select survey_name,event_name,event_label from surveys s,events e where  s.survey_id=? and s.survey_id=e.survey_id";

        PreparedStatement ps=null;
        ResultSet rs=null;


        //do db stuff
        try
        {
          conn=DBConnectionFactory.getConnection("ToolPoolCameraOracle");
        }
        catch(Exception e)
        {
          // If no connection can be obtained, the name and event fields keep their earlier values
          // and no query runs.
          log.error("Could not get a DB connection");
          return;
        }

        try
        {
          ps = conn.prepareStatement(mySql);
          ps.setString(1,id);
          rs=ps.executeQuery();

          // When several event rows match, the values from the last row are kept; when no rows
          // match, the fields are left unchanged.
          while(rs.next())
          {
            this.name=rs.getString(1);
            this.eventName=rs.getString(2);
            this.eventLabel=rs.getString(3);
          }

        } catch (SQLException se) {
          log.error("SQL Problem: " + se.getMessage());
        }
        finally
        {
          // Each close has its own try block, so a failure closing one resource still lets the
          // others be closed.
          try
          {
            if(rs!=null)
            {
              rs.close();
            }
          }catch(Exception ignore1){}
          try
          {
            if(ps!=null)
            {
              ps.close();
            }
          }catch(Exception ignore2){}
          try
          {
            conn.close();
          }catch(Exception ignore3){}
        }


    }
}
