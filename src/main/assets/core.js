// The window.core runtime of a folder: builds the folder's units from the project JSON through
// the unit manager's dispatchers (global native* functions) and runs the handlers the project
// gives for the units' events and functions. The format is described in README.md, "Project JSON".
var window = this;

window.core = (function () {
    var definitions = {};
    var folders = {};
    var registered = {};
    var callbacks = {};
    var nextCallback = 0;

    function json(value) {
        return JSON.stringify(value === undefined ? null : value);
    }

    function childrenOf(parentId) {
        var children = [];
        for (var id in definitions) {
            if (definitions[id].parent === parentId) {
                children.push(definitions[id]);
            }
        }
        return children;
    }

    function rootsOf(worldId) {
        var folder = folders[worldId];
        if (!folder) {
            return childrenOf(worldId);
        }
        var roots = [];
        var units = folder.units || [];
        for (var i = 0; i < units.length; i++) {
            if (!units[i].parent) {
                roots.push(units[i]);
            }
        }
        return roots;
    }

    function applyValues(definition) {
        var values = definition.values || {};
        for (var key in values) {
            nativeSetUnitProperty(definition._id, key, json(values[key]));
        }
    }

    // Makes the unit, sets its values, puts it under its parent, then builds its children
    // (those of a world unit wait for createWorld).
    function build(definition, created) {
        var id = definition._id;
        var children = childrenOf(id);
        var data = JSON.parse(json(definition));
        data.flat_child_ids = children.map(function (child) {
            return child._id;
        });
        nativeCreateUnit(id, json(data));
        registered[id] = true;
        applyValues(definition);
        if (definition.parent) {
            nativeReparentView(definition.parent, id, definition.zIndex === undefined ? null : definition.zIndex);
        }
        created.push(id);
        if (!definition.world) {
            for (var i = 0; i < children.length; i++) {
                build(children[i], created);
            }
        }
        return created;
    }

    function descendantsOf(worldId) {
        var found = [];
        var roots = rootsOf(worldId);
        while (roots.length > 0) {
            var unit = roots.shift();
            found.push(unit._id);
            roots = roots.concat(childrenOf(unit._id));
        }
        return found;
    }

    function run(source, unitId, args) {
        return new Function('core', 'unit', 'args', source)(core, unitId, args || []);
    }

    function collectUrls(value, key, urls) {
        if (typeof value === 'string') {
            if (['url', 'uri', 'src', 'source', 'mainUrl'].indexOf(key) !== -1) {
                urls.push(value);
            }
        } else if (value && typeof value === 'object') {
            for (var k in value) {
                collectUrls(value[k], Array.isArray(value) ? key : k, urls);
            }
        }
        return urls;
    }

    var core = {
        // Takes the project JSON (the array of the README) and indexes its folders and units.
        setProject: function (project) {
            var folderList = (project && project[0] && project[0].folders) || [];
            for (var i = 0; i < folderList.length; i++) {
                var folder = folderList[i];
                folders[folder._id] = folder;
                var units = folder.units || [];
                for (var j = 0; j < units.length; j++) {
                    definitions[units[j]._id] = units[j];
                }
            }
        },

        // Builds the units of a folder (its root and all below) or of a world unit (its
        // children); answers the ids made, parents first.
        createWorld: function (worldId) {
            var roots = rootsOf(worldId);
            var created = [];
            for (var i = 0; i < roots.length; i++) {
                build(roots[i], created);
            }
            return created;
        },

        // Removes the units createWorld made for the same id, children first.
        clearWorld: function (worldId) {
            var ids = descendantsOf(worldId);
            for (var i = ids.length - 1; i >= 0; i--) {
                core.removeUnit(ids[i]);
            }
        },

        registerViewProxy: function (unitId) {
            registered[unitId] = true;
            if (definitions[unitId]) {
                applyValues(definitions[unitId]);
            }
        },

        unregisterViewProxy: function (unitId) {
            delete registered[unitId];
        },

        // Runs the unit's handler for the event; the 'animate' event of an animation's
        // callback id runs that animation's done function.
        triggerEvent: function (unitId, eventName, args) {
            if (eventName === 'animate' && callbacks[unitId]) {
                var done = callbacks[unitId];
                delete callbacks[unitId];
                return done();
            }
            var definition = definitions[unitId];
            if (registered[unitId] && definition && definition.events && definition.events[eventName]) {
                return run(definition.events[eventName], unitId, args);
            }
            return null;
        },

        // Runs the unit's function and answers its value, handing it to callback too when one
        // is given.
        triggerFunction: function (unitId, name, args, callback) {
            var definition = definitions[unitId];
            var result = null;
            if (definition && definition.functions && definition.functions[name]) {
                result = run(definition.functions[name], unitId, args);
            }
            if (typeof callback === 'function') {
                callback(result);
            }
            return result;
        },

        getAllResourceUrls: function () {
            var all = {};
            for (var id in definitions) {
                var urls = collectUrls(definitions[id], null, []);
                if (urls.length > 0) {
                    all[id] = urls;
                }
            }
            return all;
        },

        createUnit: function (definition) {
            definitions[definition._id] = definition;
            return build(definition, []);
        },

        setUnitProperty: function (unitId, key, value) {
            nativeSetUnitProperty(unitId, key, json(value));
        },

        getUnitProperty: function (unitId, key) {
            return JSON.parse(nativeGetUnitProperty(unitId, key));
        },

        callUnitMethod: function (unitId, method, args) {
            nativeCallUnitMethod(unitId, method, json(args || []));
        },

        animate: function (animations, duration, timing, done) {
            var callbackId = '__animation' + (nextCallback++);
            if (typeof done === 'function') {
                callbacks[callbackId] = done;
            }
            nativeAnimateUnit(callbackId, callbackId, json(animations), duration || 0, json(timing || null));
            return callbackId;
        },

        reparentView: function (parentId, childId, zIndex) {
            nativeReparentView(parentId, childId, zIndex === undefined ? null : zIndex);
        },

        registerUnit: function (unitId, existingId) {
            nativeRegisterUnit(unitId, existingId);
        },

        unregisterUnit: function (unitId) {
            nativeUnregisterUnit(unitId);
        },

        removeUnit: function (unitId) {
            delete registered[unitId];
            nativeRemoveUnit(unitId);
        },

        release: function () {
            nativeRelease();
        }
    };
    return core;
})();
