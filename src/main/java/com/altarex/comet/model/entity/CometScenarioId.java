/*
 * Identifies a scenario by its token together with its id type, with value equality over both.
 */
package com.altarex.comet.model.entity;

import com.altarex.comet.model.type.CometScenarioIdType;

/**
 * Stores a scenario's token and its id type.
 */
public class CometScenarioId {

	public final String scenToken;
	public final CometScenarioIdType type;
	
	public CometScenarioId(String newScenToken, CometScenarioIdType newType){
		scenToken = newScenToken;
		type = newType;
	}
	
	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so this also rejects null.
		if(obj == null || !(obj instanceof CometScenarioId)){
			return false;
		}
		
		final CometScenarioId otherObj = (CometScenarioId) obj;
		// Equal only when both tokens are non-null and match and the types are the same; an id
		// with a null token is not equal even to itself.
		return (scenToken != null && otherObj.scenToken != null && otherObj.scenToken.equals(this.scenToken) 
				&& otherObj.type == this.type);
	}
	
}
