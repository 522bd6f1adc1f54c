/*
 * Registers the grasp program node under the id "DG3F01GRASP". It does not allow child nodes, and
 * it creates a grasp view and a contribution that receives the API provider, that view and the
 * node's data model. The locale argument is ignored, so the title is the same in every language.
 */
package com.callara.urcap.dg3f.impl;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

public class DeltoProgramGraspNodeService implements SwingProgramNodeService<DeltoProgramGraspNodeContribution, DeltoProgramGraspNodeView>
{
	public String getId() 
	{
	   return "DG3F01GRASP";
	}

	public String getTitle(Locale locale) 
	{ 
		return "DG-3F-B GRASP"; 
	}

	public void configureContribution(ContributionConfiguration configuration) 
	{ 
		//configuration를 설정함. 
		//Child block(Sub node 생성 가능 여부)
		configuration.setChildrenAllowed(false);
	}
	
	public DeltoProgramGraspNodeView createView(ViewAPIProvider apiProvider)
	{
		// URCap view 생성
		return new DeltoProgramGraspNodeView();
	}
	
	/**
	 * The contribution receives the view made by createView, so each grasp node updates its own
	 * view.
	 */
	public DeltoProgramGraspNodeContribution createNode(ProgramAPIProvider apiProvider, DeltoProgramGraspNodeView deltoInstallationNodeView, DataModel model, CreationContext context) 
	{
		// Swing node contribution 생성
		return new DeltoProgramGraspNodeContribution(apiProvider, deltoInstallationNodeView, model);
	}
}
