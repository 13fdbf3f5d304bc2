/*
 * Builds the ObjectBox model for five entities and returns a BoxStoreBuilder that pairs it with
 * each entity's info class. getModel() declares entity and property ids with their uids, and
 * builder() registers the matching _ instances, so both must name the same entities with the same
 * ids.
 */
package com.mireno.office.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * @return general builder for any platform.
     */
    public static BoxStoreBuilder builder() {
        // Each call makes a new builder and rebuilds the model bytes; the caller still has to
        // configure and build the store.
        return new BoxStoreBuilder(getModel())

			.entity(GroupProfiles_.__INSTANCE)
			.entity(UserProfile_.__INSTANCE)
			.entity(GroupUser_.__INSTANCE)
			.entity(GeneralContact_.__INSTANCE)
			.entity(DepartProfile_.__INSTANCE)
        ;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
		// lastEntityId names the highest entity id in use, 5 (DepartProfile), together with its
		// uid. The index and relation ids are 0 because no entity declares an index or a relation.
		modelBuilder.lastEntityId(5, 3378618829274191010L);
		modelBuilder.lastIndexId(0, 0L);
		modelBuilder.lastRelationId(0, 0L);

		{
			// Each block names one entity, sets its id and uid, and records lastPropertyId as the
			// id and uid of its highest-numbered property, here 4 and keepFree's uid.
			ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("GroupProfiles");
			entityBuilder.id(4, 4851156748164926433L).lastPropertyId(4, 1436675546540824947L);
			entityBuilder.flags(1);
			// Property ids run from 1 upward in each entity, and the id property is 1 in all five,
			// matching the ordinal-0 id Property in the _ classes.
			entityBuilder.property("id", 6).id(1, 6504033219307612891L).flags(5);
			entityBuilder.property("gid", 9).id(2, 7426921674796290337L);
			entityBuilder.property("gname", 9).id(3, 1178035728975335124L);
			entityBuilder.property("keepFree", 1).id(4, 1436675546540824947L).flags(4);
			entityBuilder.entityDone();
		}
		{
			// Entity 1 matches UserProfile_.__ENTITY_ID; its nine property ids line up with
			// UserProfile_, and lastPropertyId points at dName, property 9.
			ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserProfile");
			entityBuilder.id(1, 3790475921761093145L).lastPropertyId(9, 645274789524742790L);
			entityBuilder.flags(1);
			entityBuilder.property("id", 6).id(1, 6474947099317189199L).flags(5);
			entityBuilder.property("sid", 9).id(2, 2638803855636230588L);
			entityBuilder.property("did", 9).id(3, 427209432381861913L);
			entityBuilder.property("name", 9).id(4, 1300067627984564212L);
			entityBuilder.property("account", 9).id(5, 1633748187948987709L);
			entityBuilder.property("head", 9).id(6, 8570637042985468618L);
			entityBuilder.property("phone", 9).id(7, 84742366581483504L);
			entityBuilder.property("zName", 9).id(8, 3787625289731164525L);
			entityBuilder.property("dName", 9).id(9, 645274789524742790L);
			entityBuilder.entityDone();
		}
		{
			// Ids here must match GroupUser_: entity 3, with properties 1 to 6 in the order id,
			// gid, gname, uid, uname, uhead.
			ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("GroupUser");
			entityBuilder.id(3, 4127893396641319627L).lastPropertyId(6, 9094572644204769383L);
			entityBuilder.flags(1);
			entityBuilder.property("id", 6).id(1, 4042200323722106056L).flags(5);
			entityBuilder.property("gid", 9).id(2, 1380927616384247114L);
			entityBuilder.property("gname", 9).id(3, 5221386439595991272L);
			entityBuilder.property("uid", 9).id(4, 8657777340767998488L);
			entityBuilder.property("uname", 9).id(5, 6604684627542345988L);
			entityBuilder.property("uhead", 9).id(6, 9094572644204769383L);
			entityBuilder.entityDone();
		}
		{
			// GeneralContact is entity 2; its timestamp property, id 5, is the last property, so
			// lastPropertyId repeats its id and uid.
			ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("GeneralContact");
			entityBuilder.id(2, 8428569330453820013L).lastPropertyId(5, 5225747347403080736L);
			entityBuilder.flags(1);
			entityBuilder.property("id", 6).id(1, 5296718590994539722L).flags(5);
			entityBuilder.property("account", 9).id(2, 3251641302954382296L);
			entityBuilder.property("head", 9).id(3, 1977562274305451629L);
			entityBuilder.property("name", 9).id(4, 6387579931870528132L);
			entityBuilder.property("timestamp", 6).id(5, 5225747347403080736L).flags(4);
			entityBuilder.entityDone();
		}
		{
			ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DepartProfile");
			entityBuilder.id(5, 3378618829274191010L).lastPropertyId(4, 2535055892200826214L);
			entityBuilder.flags(1);
			entityBuilder.property("id", 6).id(1, 3243888512181610303L).flags(5);
			entityBuilder.property("content", 9).id(2, 5628459165704071449L);
			entityBuilder.property("did", 9).id(3, 8351589744610815311L);
			entityBuilder.property("createtime", 9).id(4, 2535055892200826214L);
			entityBuilder.entityDone();
		}
        // build() returns the model as bytes, which builder() passes to the BoxStoreBuilder
        // constructor.
        return modelBuilder.build();
    }

}
