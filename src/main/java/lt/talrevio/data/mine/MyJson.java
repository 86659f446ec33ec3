package lt.talrevio.data.mine;

import java.util.List;

/**
 * Holds the search address and the shapes of the search JSON.
 */
public class MyJson {
	public static final String searchURL="http://www1.news.example/m_search.asp?kur=1&textas=";
	/**
	 * Returns null, so the caller fails when it reads job.rez.
	 */
	public static JObjMain loadData(String search){

		return null;
	}
	
	public class JObjMain{
		public JObjRez rez = null;
	}
	public class JObjRez{
		public List<JObjResult> matches=null;
	}
	public class JObjResult{
		public String main_id=null;
		public String title2=null;
		public String tekstas=null;
		public String dat=null;
		public int tema_id=0;
		public int w=0;
		public int foto_id=0;
	}
}
