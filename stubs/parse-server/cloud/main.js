// Cloud Code of the app's Parse backend.

// ClaimCoupon {week, region}: gives the signed-in user one unowned Coupon of that region and week,
// points the user's earnedCoupon<week> at it and returns it.
Parse.Cloud.define('ClaimCoupon', async (request) => {
  const user = request.user;
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Please sign in to claim a coupon.');
  }
  const week = Number(request.params.week);
  const region = request.params.region;
  if (![1, 2, 3].includes(week) || !['cn', 'kr', 'tw'].includes(region)) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'Unknown week or region.');
  }
  await user.fetch({ useMasterKey: true });
  if (user.get('earnedCoupon' + week)) {
    throw new Parse.Error(Parse.Error.DUPLICATE_VALUE, 'This week\'s coupon has already been claimed.');
  }

  const query = new Parse.Query('Coupon');
  query.equalTo('region', region);
  query.equalTo('week', week);
  query.doesNotExist('owner');
  const coupon = await query.first({ useMasterKey: true });
  if (!coupon) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No coupon is left for this week.');
  }

  const owner = Parse.User.createWithoutData(user.id);
  const acl = new Parse.ACL();
  acl.setReadAccess(user.id, true);
  coupon.set('owner', owner);
  coupon.setACL(acl);
  await coupon.save(null, { useMasterKey: true });

  owner.set('earnedCoupon' + week, coupon);
  await owner.save(null, { useMasterKey: true });
  return coupon;
});
