/*
 * Registers the gain program node with PolyScope under the id "DG3F03GAIN". It does not allow
 * child nodes, and it joins a new gain view with a contribution that uses the node's data model.
 * The title is the same fixed text in every locale.
 */
package com.callara.urcap.dg3f.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGainNodeService implements SwingProgramNodeService<DeltoProgramGainNodeContribution, DeltoProgramGainNodeView>
{
	public String getId() 
	{
	   return "DG3F03GAIN";
	}

	public String getTitle(Locale locale) 
	{ 
		return "DG-3F-B GAIN"; 
	}

	public void configureContribution(ContributionConfiguration configuration) 
	{ 
		//configuration를 설정함. 
		//Child block(Sub node 생성 가능 여부)
		configuration.setChildrenAllowed(false);
	}
	
	public DeltoProgramGainNodeView createView(ViewAPIProvider apiProvider)
	{
		// URCap view 생성
		return new DeltoProgramGainNodeView();
	}
	
	/**
	 * The view given here is the one returned by createView, so the contribution and the view it
	 * refreshes are paired one to one.
	 */
	public DeltoProgramGainNodeContribution createNode(ProgramAPIProvider apiProvider, DeltoProgramGainNodeView deltoInstallationNodeView, DataModel model, CreationContext context) 
	{
		// Swing node contribution 생성
		return new DeltoProgramGainNodeContribution(apiProvider, deltoInstallationNodeView, model);
	}
}
