/*
 * Shows the content linked from a schematic map link. The link id comes from saved state or the
 * intent, and from it the link, its content and the content's project are loaded before the
 * inherited setup runs. refreshContent renders a CPSchematicMapItem page into the WebView.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.os.Bundle;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Pages.CPSchematicMapItem;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.SchematicMapLinks;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.db.DAO.SchematicMapLinksDAO;
import hu.jalmetra.bajasomborgreenways.R;

public class SchematicMapViewActivity extends ContentViewActivity {
	
	
	private static final String MAPLINKID			= "schematicmaplinkid";	
	private static final String BASECONTENTID		= "basecontentid";	
	
	private int mMapLinkId;
	private int mBaseContentId;
	
	private SchematicMapLinks  mSchematicMapLink;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// restoreState runs first, so a saved link id takes precedence over the intent extra.
		restoreState(savedInstanceState);
		
		if (Toolkit.isNullOrEmpty(mLang)){
			mLang = ApplicationContext.getContentLang();
		}
		if (savedInstanceState==null){
			Bundle extras = getIntent().getExtras();
			try{
              mMapLinkId= extras.getInt(MAPLINKID,0);
            } catch (Exception e) { e.printStackTrace(); }
		}
			// The link, content id, content and project are all set before super.onCreate, so they
			// are already in place when the inherited setup runs.
			mSchematicMapLink = SchematicMapLinksDAO.getInstance(this).selectById(mMapLinkId);
			mContentId =  mSchematicMapLink.getContentId();	
			mContent = ContentDAO.getInstance(this).selectByPriKey(mSchematicMapLink.getContentId(), mLang);
			
			//language update
			mProject = ProjectDAO.getInstance(this).selectByPriKey(mContent.getProjectId(), mLang);
			// When a project is found, mLang takes that project's language.
			if (mProject!=null && mProject.getLang()!=mLang)
				mLang=mProject.getLang();
				
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState!=null){
			mMapLinkId 		= savedInstanceState.getInt(MAPLINKID,0);
			mBaseContentId  = savedInstanceState.getInt(BASECONTENTID,0);
		}
		// The base fields are restored after the two link ids.
		super.restoreState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt(MAPLINKID, mMapLinkId);
		outState.putInt(BASECONTENTID, mBaseContentId);
	}

	@Override
	public boolean refreshContent() {
		 // get content as string	
	    mPage = new CPSchematicMapItem(mContentId, mLang);

	    // check orientation lock if necessary
	    orientationLockHandler(mContent.getOrientation());
	    
	    // The loading spinner is shown before the rendered page bytes are loaded with mBaseUrl as
	    // the base.
	    spinnerStart(null, getString(R.string.msg_loadwait));
	    
	    //open content in webview
	    loadUrlWithData(mBaseUrl, mPage.renderContent().getBytes());
	    
	    return true;
  }
	
}
